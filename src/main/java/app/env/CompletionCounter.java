/*
 * Counts finished probe threads against an expected total under its own monitor, so probeAll can
 * wait until every LatencyProbe has reported.
 */
package app.env;

final class CompletionCounter {
	private int expected;

	private int count;

	CompletionCounter(ReaderManager manager, int initial, int expected) {
		this.count = 0;
		this.expected = expected;
	}

	final synchronized void increment() {
		++this.count;
	}

	final synchronized boolean isComplete() {
		return this.count == this.expected;
	}
}
