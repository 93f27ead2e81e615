package com.renletro.framework.var;

/**
 * The name the variable providers (variables.*) implement: the same role as ValueProvider.
 */
public interface VariableProvider extends ValueProvider {
}
