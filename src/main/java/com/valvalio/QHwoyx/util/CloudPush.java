/*
 * Declares the public class CloudPush, which has no fields or methods.
 */
package com.valvalio.QHwoyx.util;

public class CloudPush {
}
