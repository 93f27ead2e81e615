/*
 * Sends framework messages to one commons-logging log named com.renletro.framework, so its level
 * is set under that name.
 */
package com.renletro.framework.core;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The framework's log.
 */
public final class FrameworkLogger {

    private static final Log log = LogFactory.getLog("com.renletro.framework");

    private FrameworkLogger() {
    }

    public static void warn(String message) {
        log.warn(message);
    }

    public static void error(String message, Throwable t) {
        log.error(message, t);
    }
}
