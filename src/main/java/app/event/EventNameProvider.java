/*
 * Listener contract: names the events under which register() files the implementer.
 */
package app.event;

public interface EventNameProvider {
    String[] getEventNames();
}
