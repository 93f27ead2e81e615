/*
 * Keeps one process-wide list of registered query functions. Registration is synchronized, and a
 * function added twice is listed twice.
 */
package com.renletro.framework.commonquery.func;

import java.util.ArrayList;
import java.util.List;

/**
 * The functions registered for the common query.
 */
public final class FunctionHelper {

    private static final List functions = new ArrayList();

    private FunctionHelper() {
    }

    public static synchronized void registerFunction(IQueryFunction function) {
        functions.add(function);
    }
}
