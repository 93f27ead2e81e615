/*
 * Supplies one variable's value each time it is asked.
 */
package com.renletro.framework.var;

/**
 * Gives the current value of one $RU variable (RuntimeVariableResolver.register).
 */
public interface ValueProvider {

    Object getValue();
}
