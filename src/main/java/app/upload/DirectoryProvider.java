/*
 * Gives LogUploadHandler a primary directory and a fallback, in that order. Either one may return
 * null.
 */
package app.upload;

import java.io.File;

public interface DirectoryProvider
{

	File getPrimaryDir();

	File getFallbackDir();
}
