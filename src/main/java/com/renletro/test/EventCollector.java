/*
 * Feeds file-system watch events into the watchedPaths map it shares with a FileWatcherTest. The
 * thread blocks on the watch service. For each key, it records the event kind and the current time
 * on the WatchedPath of each existing regular file. It then wakes any thread waiting on that map,
 * such as EventPrinter.
 */
package com.renletro.test;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;

/** 事件收集器。
 */
final class EventCollector extends Thread {
	private FileWatcherTest watcher;

	EventCollector(FileWatcherTest watcher) {
		this.watcher = watcher;
		// As a daemon, this endless blocking loop does not keep the JVM alive.
		setDaemon(true);
	}

	@Override
	public final void run() {
		try {
			WatchKey key;

			while (true) {
				key = watcher.watchService.take();
				synchronized (watcher.watchedPaths) {
					for (WatchEvent<?> event : key.pollEvents()) {
						WatchEvent.Kind<?> kind = event.kind(); // 事件类型

						if (StandardWatchEventKinds.OVERFLOW == kind)
							continue;

						@SuppressWarnings("unchecked")
						Path path = ((WatchEvent<Path>) event).context();
						// The event context is a relative name. It is resolved against the watched
						// folder.
						File f = ((Path) key.watchable()).resolve(path).toFile();
						String absPath = f.getAbsolutePath();

						// A path with any component starting with a dot is skipped, and a file
						// already gone fails isFile, so its event is dropped.
						if (f.isFile() && !absPath.startsWith(".") && absPath.indexOf(File.separator + ".") == -1) {
							WatchedPath wpath = watcher.watchedPaths.get(absPath);

							if (wpath == null) {
								wpath = new WatchedPath(watcher, absPath);
								watcher.watchedPaths.put(absPath, wpath);
							}

							wpath.lastModified = System.currentTimeMillis();
							wpath.events.add(kind);
							watcher.watchedPaths.notifyAll();
						}
					}
				}

				// Reset returns false once the key is no longer valid, for example when the folder
				// is removed, and that ends the thread.
				if (!key.reset())
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
