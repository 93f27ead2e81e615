/*
 * Reports settled file changes. The thread waits until watchedPaths is non-empty and copies its
 * entries. For each entry whose last event is older than delayMillis, it prints the final kind and
 * path, then removes the entry, and it repeats every 20 ms.
 */
package com.renletro.test;

import java.io.File;
import java.nio.file.WatchEvent;
import java.util.ArrayList;
import java.util.Collection;

/** 输出事件信息的线程。
 */
final class EventPrinter extends Thread {
	private FileWatcherTest watcher;

	EventPrinter(FileWatcherTest watcher) {
		this.watcher = watcher;
	}

	/** 获取等待队列中的监听路径，看其最新事件是否已过去指定的时间，如果是则进行判断。如果同时存在 ENTRY_DELETE
	 * 事件和 ENTRY_CREATE 事件，则将删除的事件过滤掉。如果检查时文件已不存在，则将事件过滤掉。
	 */
	@Override
	public final void run() {
		try {
			while (true) {
				Collection<WatchedPath> paths = new ArrayList<>();

				synchronized (watcher.watchedPaths) {
					while (watcher.watchedPaths.size() == 0)
						watcher.watchedPaths.wait();
					// The entries are copied under the lock so the checks and printing below run
					// without blocking EventCollector.
					paths.addAll(watcher.watchedPaths.values());
				}

				for (WatchedPath path : paths)
					// 如果最新事件过去 delayMillis 毫秒
					if (System.currentTimeMillis() - path.lastModified > path.owner.delayMillis) {
						WatchEvent.Kind<?> kind = path.takeEventKind();
						File f = new File(path.path);

						if (kind != null && f.exists())
							System.out.printf("%s %s%n", kind, path.path);

						synchronized (watcher.watchedPaths) {
							watcher.watchedPaths.remove(path.path);
						}
					}

				sleep(20);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
