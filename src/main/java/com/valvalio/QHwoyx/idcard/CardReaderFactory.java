/*
 * Picks a concrete IdCardReader by matching the start of a device marking string against fixed
 * prefixes, and falls back to RwReader when none match. The one-argument form always returns
 * HddReader.
 */
package com.valvalio.QHwoyx.idcard;

import android.content.Context;
import android.os.Handler;

/**
 * 
 * 读卡器工厂
 *
 */

public class CardReaderFactory {
	
	public static final String SIGNATURE_KT8000 = "KT8000";
	public static final String SIGNATURE_KT8003 = "KT8003";
	
	public static final String SIGNATURE_SS = "SS";
	
	/** 自动获取读卡器 **/
	public static IdCardReader getReader(Context context) {
		IdCardReader reader = null;
		reader = new HddReader(context);
		return reader;
	}
	
	/** 根据品牌名称或机型分别获取读卡器 **/
	public static IdCardReader getReader(Context context, String marking) {
		IdCardReader reader = null;
		// Prefixes are tested in order, and marking must not be null. For example, "KT80001"
		// yields HddReader, while "KT8003" matches neither prefix here and yields RwReader.
		if (marking.startsWith(SIGNATURE_SS)) {
			reader = new SSReader(context);
		}else if (marking.startsWith(SIGNATURE_KT8000)) {
			reader = new HddReader(context);
		} else {
			// 默认并额外补充读卡器
			reader = new RwReader(context);
		}
		return reader;
	}

	/** 根据品牌名称或机型分别获取读卡器 **/
	public static IdCardReader getReader(Context context, String marking, Handler handler) {
		IdCardReader reader = null;
		// Only this overload recognises the KT8003 prefix and passes the handler on. For every
		// other marking the handler is ignored.
		if (marking.startsWith(SIGNATURE_KT8003)) {
			reader = new KT8003Reader(context, handler);
		} else {
			// 默认并额外补充读卡器
			reader = new RwReader(context);
		}
		return reader;
	}
}
