/*
 * Declares the app's custom permission name as a string constant.
 */
package com.valvalio.QHwoyx;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.valvalio.QHwoyx.permission.JPUSH_MESSAGE";
    }
}
