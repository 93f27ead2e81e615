/*
 * Keeps a pattern for key, separator and value lines; this class offers no method that applies it.
 */
package com.renletro.foundation.utils;

/**
 * The format of a written key, separator, value line, such as "%s %s %s".
 */
final class KeyValueFormatter {

    private final String pattern;

    KeyValueFormatter(String pattern) {
        this.pattern = pattern;
    }
}
