/*
 * Receives numeric state codes from the reader and server code.
 */
package app.env;

public interface StateListener {
	
	public void stateChanged(int state);
}
