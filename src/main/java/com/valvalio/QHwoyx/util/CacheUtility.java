/*
 * Reports whether external storage is mounted with read and write access. A read-only mount
 * returns false.
 */
package com.valvalio.QHwoyx.util;

import android.os.Environment;

/**
 * 缓存工具类
 * 
 */
public class CacheUtility {
	/**
	 * 设备是否有SD卡
	 */

	public static boolean hasSDcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

}
