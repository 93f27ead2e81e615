package query;

import com.renletro.framework.commonquery.func.IQueryFunction;

/**
 * 通用查询中的函数
 */
public final class DefaultQueryFunction implements IQueryFunction {
}
