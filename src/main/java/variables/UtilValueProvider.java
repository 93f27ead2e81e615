package variables;

import com.renletro.foundation.utils.StringUtil;
import com.renletro.framework.var.VariableProvider;

/**
 * Returns StringUtil.createValue() as is, with no conversion or caching.
 */
public final class UtilValueProvider implements VariableProvider
{
   @Override
   public final Object getValue()
   {
     return StringUtil.createValue();
   }
}
