package com.valvalio.QHwoyx.util;

/** The app's name for commons-lang3's StringUtils (isBlank, isEmpty). */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
