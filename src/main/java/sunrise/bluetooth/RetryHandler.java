/*
 * Allows another attempt while the retry count is at most 15.
 */
package sunrise.bluetooth;

import app.env.RetryPolicy;

class RetryHandler implements RetryPolicy {

	@Override
	public boolean tryAgain(int retryTime) {
		if (retryTime <= 15) {
			return true;
		}
		return false;
	}
}
