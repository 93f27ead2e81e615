/*
 * Sets up a WatchService on one command-line directory and hands this object to two threads. The
 * threads exchange work through watchedPaths under its lock and use delayMillis as the quiet
 * period.
 */
package com.renletro.test;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchService;
import java.util.HashMap;
import java.util.Map;

/** 文件监听演示：监听命令行给出的文件夹，由 EventCollector 收集事件，EventPrinter 在事件平息后输出。
 */
public class FileWatcherTest {
	/** 监听服务 */
	final WatchService					watchService;
	/** 等待输出的路径（绝对路径为键），同时用作两个线程之间的锁 */
	final Map<String, WatchedPath>	watchedPaths	= new HashMap<>();
	/** 最新事件之后静默多少毫秒才输出 */
	long								delayMillis		= 500;

	FileWatcherTest(Path dir) throws IOException {
		watchService = FileSystems.getDefault().newWatchService();
		// Registers only this directory; changes inside its subfolders raise no events.
		dir.register(watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY,
				StandardWatchEventKinds.ENTRY_DELETE);
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("用法: FileWatcherTest 文件夹");
			return;
		}
		// Made absolute, so the path printed at start is the full one.
		Path dir = Paths.get(args[0]).toAbsolutePath();
		FileWatcherTest watcher = new FileWatcherTest(dir);
		System.out.println("正在监听 " + dir);
		new EventCollector(watcher).start();
		new EventPrinter(watcher).start();
	}
}
