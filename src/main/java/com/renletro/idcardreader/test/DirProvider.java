/*
 * Returns one fixed folder as both the primary and the fallback directory, so both choices resolve
 * to the same place.
 */
package com.renletro.idcardreader.test;

import java.io.File;

import app.upload.DirectoryProvider;

final class DirProvider implements DirectoryProvider {
	private File	dir	= new File("F:/Temp/");

	@Override
	public final File getPrimaryDir() {
		return dir;
	}

	@Override
	public final File getFallbackDir() {
		return dir;
	}
}
