package variables;

import com.renletro.framework.core.RequestContext;
import com.renletro.framework.var.VariableProvider;

/**
 * Returns RequestContext.currentValue() as is, with no conversion or caching.
 */
public final class CoreInfoProvider
  implements VariableProvider
{
  @Override
  public final Object getValue()
  {
    return RequestContext.currentValue();
  }
}
