package app.event;

/**
 * The source of an event. Listeners are registered under its name.
 */
public interface Command {
    /**
     * Single-method interface: an implementation supplies a name string and nothing else.
     */
    String getName();
}
