package app.env;

/**
 * Static logging calls taking a tag and a message, with an optional exception for errors; no
 * instance is needed.
 */
public final class Logger {

	private static boolean enabled = false;

	/**
	 * Both methods ignore their arguments, so calls here produce no output.
	 */
	public static void log(String tag, String msg) {
	}

	public static void logError(String tag, String msg, Exception e) {
	}
}
