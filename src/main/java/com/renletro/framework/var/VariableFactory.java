/*
 * Keeps one resolver per scope name in a shared singleton. It answers "$SCOPE.name" by splitting
 * at the first dot and passing the rest to that scope's resolver.
 */
package com.renletro.framework.var;

import java.util.HashMap;
import java.util.Map;

import com.renletro.framework.core.FrameworkLogger;

/**
 * The variable resolvers by scope (VariableModule registers them), and the lookup of "$SCOPE.name".
 */
public final class VariableFactory {

    private static final VariableFactory instance = new VariableFactory();

    private final Map resolvers = new HashMap();

    private VariableFactory() {
    }

    public static VariableFactory getInstance() {
        return instance;
    }

    /**
     * Registers resolver for its getScope(); a later one for the same scope replaces it.
     */
    public synchronized void register(VariableResolver resolver) {
        resolvers.put(resolver.getScope(), resolver);
    }

    /**
     * @param variable "$SCOPE.name" (the $ may be left out), e.g. "$RU.GUID"
     * @return the value, or null when the scope or the name is unknown
     */
    public Object getValue(String variable) {
        String v = variable.startsWith("$") ? variable.substring(1) : variable;
        int dot = v.indexOf('.');
        VariableResolver resolver;
        // Only the map read holds the lock; the resolver runs outside it. Text with no dot has no
        // scope and falls through to the unknown-variable warning.
        synchronized (this) {
            resolver = dot < 0 ? null : (VariableResolver) resolvers.get(v.substring(0, dot));
        }
        if (resolver == null) {
            FrameworkLogger.warn("未知的变量 [" + variable + "]");
            return null;
        }
        // Only the first dot splits, so "$RU.a.b" asks the RU resolver for "a.b".
        return resolver.getValue(v.substring(dot + 1));
    }
}
