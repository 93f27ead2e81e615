/*
 * Accumulates the event kinds and the time of the latest event for one absolute path watched by a
 * FileWatcherTest.
 */
package com.renletro.test;

import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.util.ArrayList;
import java.util.List;

/** 受监听路径。
 */
final class WatchedPath {
	final FileWatcherTest		owner;
	String						path;
	long						lastModified	= -1;
	List<WatchEvent.Kind<?>>	events			= new ArrayList<>();

	WatchedPath(FileWatcherTest owner, String path) {
		this.owner = owner;
		this.path = path;
	}

	/**
	 * Returns the newest kind and clears the list; a trailing delete becomes null when the loop
	 * finds a create first. For example, [CREATE, MODIFY, DELETE] checks index 0, finds CREATE and
	 * returns null.
	 */
	final WatchEvent.Kind<?> takeEventKind() {
		WatchEvent.Kind<?> result = events.size() > 0 ? events.get(events.size() - 1) : null;

		if (StandardWatchEventKinds.ENTRY_DELETE == result) {
			for (int i = 0; i < events.size() - 2; i++) {
				WatchEvent.Kind<?> next = events.get(i);

				if (StandardWatchEventKinds.ENTRY_CREATE == next) {
					result = null;
					break;
				}
			}
		}

		events.clear();
		return result;
	}
}
