/*
 * Contract for a framework part that is set up by a single init call.
 */
package com.renletro.framework.module;

/**
 * A part of the framework that is set up once when the web application starts (FrameworkListener).
 */
public interface IModule {

    void init();
}
