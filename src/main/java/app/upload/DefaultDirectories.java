/*
 * Supplies the relative directory UploadLogs, under the working directory, as both the primary and
 * the fallback location. LogUploadHandler uses it as a last resort.
 */
package app.upload;

import java.io.File;

final class DefaultDirectories implements DirectoryProvider
{
	private File uploadDir = new File("UploadLogs");
	
	
	DefaultDirectories(LogUploadHandler handler)
	{
	}

	@Override
	public final File getPrimaryDir()
	{
		return uploadDir;
	}

	@Override
	public final File getFallbackDir()
	{
		return uploadDir;
	}

}
