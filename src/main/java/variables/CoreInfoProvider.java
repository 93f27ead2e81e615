package variables;

import com.renletro.framework.core.RequestContext;
import com.renletro.framework.var.ValueProvider;

/**
 * Returns RequestContext.getSystemCode() as is, with no conversion or caching.
 */
public final class CoreInfoProvider
  implements ValueProvider
{
  @Override
  public final Object getValue()
  {
    return RequestContext.getSystemCode();
  }
}
