/*
 * Converts between Bitmap objects and Base64 text. Encoding always uses JPEG at full quality, and
 * decoding accepts any image format BitmapFactory can read.
 */
package com.valvalio.QHwoyx.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片与base64互换工具类
 */
public class BitmapBase64Util {
	/**
	 * 图片转成base64
	 */

	public static String bitmapToBase64(Bitmap bitmap) {

		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			// A null bitmap skips encoding, so the method returns null.
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				// Base64.DEFAULT inserts line breaks into long output, and base64ToBitmap decodes
				// with the same flag.
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * base64转为bitmap
	 */

	public static Bitmap base64ToBitmap(String base64Data) {

		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);

		// Returns null when the decoded bytes are not an image BitmapFactory can read.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

	}
}
