package variables;

import com.renletro.framework.core.CoreValues;
import com.renletro.framework.var.ValueProvider;

/**
 * Returns CoreValues.getCurrentUser() as is, with no conversion or caching.
 */
public final class CoreValueProvider implements ValueProvider
{
   @Override
   public final Object getValue()
   {
     return CoreValues.getCurrentUser();
   }
}
