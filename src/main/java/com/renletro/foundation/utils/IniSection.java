/*
 * Parses and stores one INI section's keys and values. read takes lines from a BufferedReader it
 * shares with the caller until the next section header. It pushes that header back with mark and
 * reset so the caller can read it next. Unless caseSensitive is set, keys are trimmed and
 * lower-cased both when stored and when looked up, so lookups always match the stored form.
 */
package com.renletro.foundation.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One [section] of an IniFile: its key = value lines in file order.
 */
final class IniSection {

    private final String name;

    private final char[] commentChars;

    private final boolean caseSensitive;

    private char[] separators;

    private KeyValueFormatter formatter;

    /**
     * A LinkedHashMap keeps the order of first insertion, so a repeated key keeps its first
     * position and its last value.
     */
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    IniSection(String name, char[] commentChars, boolean caseSensitive) {
        this.name = name;
        this.commentChars = commentChars;
        this.caseSensitive = caseSensitive;
    }

    /**
     * null keeps the default separator '='.
     */
    IniSection setSeparators(char[] separators) {
        this.separators = separators;
        return this;
    }

    void setFormatter(KeyValueFormatter formatter) {
        this.formatter = formatter;
    }

    boolean hasKey(String key) {
        return values.containsKey(normalizeKey(key));
    }

    String getValue(String key) {
        return values.get(normalizeKey(key));
    }

    List<String> getKeys() {
        return new ArrayList<String>(values.keySet());
    }

    /**
     * Reads key = value lines until the next line that starts with '[', which is left unread, or
     * the end of the input. Blank lines, comments and lines without a separator are skipped.
     */
    void read(BufferedReader input) throws IOException {
        while (true) {
            // reset can return to this mark only if the line read after it is no longer than 8192
            // characters.
            input.mark(8192);
            String line = input.readLine();
            if (line == null) {
                return;
            }
            line = line.trim();
            if (line.startsWith("[")) {
                input.reset();
                return;
            }
            if (line.length() == 0 || isComment(line)) {
                continue;
            }
            int position = separatorIndex(line);
            // Position 0 (an empty key) and -1 (no separator) are both skipped. For example, "a =
            // b = c" stores a with the value "b = c".
            if (position > 0) {
                values.put(normalizeKey(line.substring(0, position)), line.substring(position + 1).trim());
            }
        }
    }

    private boolean isComment(String line) {
        if (commentChars == null) {
            return IniFile.defaultCommentMatcher.isComment(line);
        }
        // Custom comment characters are tested against the first character only.
        return new String(commentChars).indexOf(line.charAt(0)) >= 0;
    }

    private int separatorIndex(String line) {
        // Any one of the separator characters ends the key, and the earliest one in the line wins.
        String chars = separators == null ? "=" : new String(separators);
        for (int i = 0; i < line.length(); i++) {
            if (chars.indexOf(line.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    private String normalizeKey(String key) {
        key = key.trim();
        return caseSensitive ? key : key.toLowerCase();
    }
}
