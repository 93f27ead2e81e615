/*
 * Final subclass of AbstractTask that adds no members.
 */
package com.renletro.test;

final class ConcreteTask extends AbstractTask {
}
