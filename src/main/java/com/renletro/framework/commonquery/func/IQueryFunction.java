package com.renletro.framework.commonquery.func;

/**
 * 通用查询中的函数: marks a class whose functions the common query offers.
 */
public interface IQueryFunction {
}
