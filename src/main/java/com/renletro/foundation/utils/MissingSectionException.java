/*
 * An unchecked exception whose message is the name of the missing section.
 */
package com.renletro.foundation.utils;

/**
 * An INI section that the file does not have.
 */
public class MissingSectionException extends RuntimeException {

    public MissingSectionException(String section) {
        super(section);
    }
}
