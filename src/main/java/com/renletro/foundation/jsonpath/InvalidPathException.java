/*
 * An unchecked exception that carries only a message.
 */
package com.renletro.foundation.jsonpath;

/**
 * A JSON path that cannot be evaluated.
 */
public class InvalidPathException extends RuntimeException {

    public InvalidPathException(String message) {
        super(message);
    }
}
