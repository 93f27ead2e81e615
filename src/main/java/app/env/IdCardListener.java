/*
 * Callbacks for parsed card fields, photo bytes and network delay changes.
 */
package app.env;

import java.util.Map;

public interface IdCardListener {
	
	public void idInfo(Map<String, String> info);
	
	public void idImage(byte[] bitmap);
	
	public void onNetDelayChange(long netDelay);
}
