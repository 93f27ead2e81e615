/*
 * Empty abstract class that declares no members.
 */
package com.renletro.test;

abstract class AbstractTask {
}
