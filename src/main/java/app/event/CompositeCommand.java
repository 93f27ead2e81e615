package app.event;

/**
 * A command made of other commands.
 */
public interface CompositeCommand extends Command {
}
