/*
 * Supplies the database server's current date and time as a value. It picks a query for the
 * database type from DBManager and runs it with QueryRunner's date result handler. Any failure is
 * logged and yields null.
 */
package variables;

import com.renletro.foundation.dbutil.DBManager;
import com.renletro.foundation.dbutil.QueryRunner;
import com.renletro.framework.core.FrameworkLogger;
import com.renletro.framework.var.ValueProvider;

public final class CurrentDateProvider implements ValueProvider
{
   @Override
   public final Object getValue()
   {
     try
     {
       String sql;
       // 按数据库类型选择获取当前时间的语句
       switch (DBManager.getDBMS())
       {
       case 1:
         sql = "SELECT NOW()";
         break;
       case 4:
         sql = "SELECT CURRENT TIMESTAMP  FROM SYSIBM.SYSDUMMY1";
         break;
       // Any database code other than 1 or 4 uses the DUAL query.
       default:
         sql = "SELECT SYSDATE FROM DUAL";
         break;
       }
       return QueryRunner.queryResultSet(sql, QueryRunner.DATE_RESULT_HANDLER);
     }
     catch (Exception ex)
     {
       FrameworkLogger.error("获取当前日期失败", ex);
     }
     return null;
   }
}
