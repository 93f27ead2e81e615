package variables;

import com.renletro.foundation.utils.StringUtil;
import com.renletro.framework.var.ValueProvider;

/**
 * Returns StringUtil.generateId() as is, with no conversion or caching.
 */
public final class UtilValueProvider implements ValueProvider
{
   @Override
   public final Object getValue()
   {
     return StringUtil.generateId();
   }
}
