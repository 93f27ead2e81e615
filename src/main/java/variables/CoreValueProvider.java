package variables;

import com.renletro.framework.core.CoreValues;
import com.renletro.framework.var.VariableProvider;

/**
 * Returns CoreValues.getValue() as is, with no conversion or caching.
 */
public final class CoreValueProvider implements VariableProvider
{
   @Override
   public final Object getValue()
   {
     return CoreValues.getValue();
   }
}
