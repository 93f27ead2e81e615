/*
 * Decides from the number of attempts already made whether to try again.
 */
package app.env;

public interface RetryPolicy {

	boolean tryAgain(int retried);
}
