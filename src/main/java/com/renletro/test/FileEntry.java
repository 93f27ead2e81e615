/*
 * Plain holder of a path, name, parent path and directory flag, with no behavior.
 */
package com.renletro.test;

/** 文件项。
 */
final class FileEntry {
	String	path;
	String	name;
	String	parentPath;
	boolean	directory;
}
