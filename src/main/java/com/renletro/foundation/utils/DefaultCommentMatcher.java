/*
 * Treats any line starting with '#' or ';' as a comment; an empty line is not one.
 */
package com.renletro.foundation.utils;

/**
 * Lines that start with '#' or ';' are comments.
 */
final class DefaultCommentMatcher implements CommentMatcher {

    @Override
    public boolean isComment(String line) {
        return line.startsWith("#") || line.startsWith(";");
    }
}
