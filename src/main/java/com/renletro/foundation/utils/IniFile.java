/*
 * Parses INI text into named sections and answers value and key lookups. Sections live in a map
 * keyed by normalized name, which is lowercased unless case-sensitive and always trimmed, while a
 * list keeps the names in first-seen order. Loading reads UTF-8 text line by line. A bracketed
 * header selects or creates a section, and that section then reads from the same reader.
 * Separators and the shared line formatter are handed to each section when it is created.
 */
package com.renletro.foundation.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Ini文件解析
 */
public final class IniFile {

    private String encoding = "UTF-8";

    private Map sections = new HashMap();

    private List sectionNames = new LinkedList();

    private boolean caseSensitive;

    private char[] commentChars;

    private char[] separators;

    private String defaultSection;

    private KeyValueFormatter lineFormatter;

    public IniFile() {
        this(null, null);
    }

    /**
     * Both arguments are ignored and nulls are passed on, so every public constructor leaves
     * defaultSection and commentChars null.
     */
    private IniFile(String defaultSection, char[] commentChars) {
        this(null, null, false);
    }

    private IniFile(String defaultSection, char[] commentChars, boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
        if (defaultSection != null) {
            this.defaultSection = defaultSection;
            addSection(this.defaultSection);
        }
        this.commentChars = commentChars;
        this.lineFormatter = new KeyValueFormatter("%s %s %s");
    }

    public IniFile(boolean caseSensitive) {
        this(null, null, caseSensitive);
    }

    private boolean hasSection(String name) {
        return sections.containsKey(normalizeName(name));
    }

    /**
     * Returns false and keeps the existing section when the normalized name is already present, so
     * a repeated header reuses the first section.
     */
    private boolean addSection(String name) {
        name = normalizeName(name);
        if (!hasSection(name)) {
            IniSection section = new IniSection(name, commentChars, caseSensitive).setSeparators(separators);
            section.setFormatter(lineFormatter);
            sections.put(name, section);
            sectionNames.add(name);
            return true;
        } else {
            return false;
        }
    }

    private IniSection getSection(String name) {
        return (IniSection) sections.get(normalizeName(name));
    }

    /**
     * A null name throws NullPointerException. With caseSensitive false, " Main " becomes "main".
     */
    private String normalizeName(String name) {
        if (!caseSensitive) {
            name = name.toLowerCase();
        }
        return name.trim();
    }

    /**
     * Only sections created after this call receive the separators, so it has to be called before
     * load.
     */
    public final IniFile setSeparators(char...separators) {
        this.separators = separators;
        return this;
    }

    /**
     * An unknown section gives defaultValue at once. A key missing from the section falls back to
     * the default section when one exists, and a null result from either lookup also yields
     * defaultValue.
     */
    public final String getValue(String section, String key, String defaultValue) {
        String value = null;
        if(hasSection(section)) {
            IniSection iniSection = getSection(section);
            if(iniSection.hasKey(key)) {
                value = iniSection.getValue(key);
            } else if(defaultSection != null) {
                value = getSection(defaultSection).getValue(key);
            }
        }
        return value != null ? value : defaultValue;
    }

    public final List<String> listSections() {
        // Returns a copy, so callers cannot change the stored order.
        List<String> sections = new ArrayList<String>(sectionNames);
        if (defaultSection != null) {
            sections.remove(defaultSection);
        }
        return sections;
    }

    public final List<String> getKeys(String section) {
        if (!hasSection(section)) {
            throw new MissingSectionException(section);
        }
        return getSection(section).getKeys();
    }

    public final void load(File file) throws IOException {
        InputStream inputStream = new FileInputStream(file);
        load(inputStream);
        inputStream.close();
    }

    public final void load(InputStream inputStream) throws IOException {
        parse(new InputStreamReader(inputStream, encoding));
    }

    private void parse(Reader reader) throws IOException {
        BufferedReader input =  new BufferedReader(reader);

        String currentSectionName = null;

        while (input.ready()) {
            String line = input.readLine().trim();

            // Lines before the first header are skipped, and a line starting with [ but lacking ]
            // keeps the current section. For "[Main] x" the name is "Main", the text between the
            // brackets.
            if (line.length() > 0 && line.charAt(0) == '[') {

                int position = line.indexOf(']');
                if (position >= 0) {
                    currentSectionName = line.substring(1, position);
                    addSection(currentSectionName);
                }
            }

            // Runs after every line while a section is current, not only after headers, and hands
            // the shared reader to that section.
            if (currentSectionName != null) {
                getSection(currentSectionName).read(input);
            }
        }
    }

    // 自定义注释解析器
    static final CommentMatcher defaultCommentMatcher = new DefaultCommentMatcher();

    private static boolean verbose = false;
}
