/*
 * The rule IniSection falls back on to decide whether a trimmed line is a comment.
 */
package com.renletro.foundation.utils;

/**
 * Tells which trimmed INI lines are comments.
 */
interface CommentMatcher {
    boolean isComment(String line);
}
