package com.ai.yunxiao.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeUtil {
	private final static String nativePrefix = "callnative://";
	private final static String NativePrefix = "callNative://";
	private final static String takePictureMethod = "takePicture";

	/**
	 * Set by isTakePicture whenever the JSON has both method and callbackFun, even when method is
	 * not takePicture.
	 */
	private static String takePictureCallbackFun;

	private final static Pattern FUNCTION_NAME = Pattern
			.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");

	/**
	 * Only dotted identifiers such as app.onPicture or $cb pass; quotes, parentheses, spaces and
	 * semicolons fail, so the text spliced into the javascript: URL can only name a function.
	 */
	private static boolean isFunctionName(String name) {
		return name != null && FUNCTION_NAME.matcher(name).matches();
	}

	public static boolean isNativeUrl(String url) {
		return (url.startsWith(nativePrefix) || url.startsWith(NativePrefix));
	}

	public static boolean isTakePicture(String url) {
		boolean ret = false;
		if (isNativeUrl(url)) {
			// Both prefixes are 13 characters long, so cutting by nativePrefix's length strips
			// either one and leaves the JSON text.
			String src = url.substring(nativePrefix.length(), url.length());
			try {
				Log.i("url",url);
				JSONObject object = new JSONObject(src);
				String method = object.get("method").toString();
				takePictureCallbackFun = object.get("callbackFun").toString();
				if (takePictureMethod.equals(method)) {
					ret = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	public static void takePictureCallBack(WebView webView, String localPicName) {
		if (!TextUtils.isEmpty(takePictureCallbackFun) && isFunctionName(takePictureCallbackFun)) {
			JSONObject jObject = new JSONObject();
			try {
				if(TextUtils.isEmpty(localPicName)){
					jObject.put("picture", localPicName);
				}else{
					jObject.put("picture", file2Base64(localPicName));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("javascript", "takePictureCallBack: "+takePictureCallbackFun + "(" + jObject + ");");
			webView.loadUrl("javascript:" + takePictureCallbackFun + "("
					+ jObject + ");");
			deletePicture(localPicName);
		}

	}

	public static String file2Base64(String filePathName) {
		String ret = null;
		// The file is rewritten in place first, so the Base64 text is of the downsampled JPEG; on
		// an IOException null is returned.
		compressImage(filePathName);
		try {
			File f = new File(filePathName);
			FileInputStream fis = new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] bs = new byte[1024];
			int len = -1;
			while ((len = fis.read(bs)) != -1) {
				bos.write(bs, 0, len);
			}
			fis.close();
			bos.close();
			ret = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return ret;

	}

	/**
	 * 压缩图片
	 * 
	 * @param filePathName
	 */
	public static String compressImage(String filePathName) {

		BitmapFactory.Options newOpts = new BitmapFactory.Options();

		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePathName, newOpts);

		newOpts.inJustDecodeBounds = false;

		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f

		// Sampling factor from the longer side: 1920x1080 gives (int)(1920/480) = 4, 1080x1920
		// gives (int)(1920/800) = 2, and a square picture keeps 1.
		int be = 1;
		if (w > h && w > ww) {
			be = (int) (w / ww);
		} else if (w < h && h > hh) {
			be = (int) (h / hh);
		}
		if (be <= 0) {
			be = 1;
		}
		newOpts.inSampleSize = be;

		Bitmap bitmap1 = BitmapFactory.decodeFile(filePathName, newOpts);
		if (bitmap1 == null) {
			return filePathName; // missing or not a picture: the file is left as it is
		}

		ByteArrayOutputStream os = new ByteArrayOutputStream();

		// Full-quality JPEG overwrites the source path, so size drops only through inSampleSize
		// and any format is stored as JPEG under the old name.
		int quality = 100;
		bitmap1.compress(Bitmap.CompressFormat.JPEG, quality, os);
		try {
			os.close();
			FileOutputStream fos = new FileOutputStream(filePathName);
			fos.write(os.toByteArray());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return filePathName;
	}

	public static void deletePicture(String filePathName) {
		if (!TextUtils.isEmpty(filePathName)) {
			File file = new File(filePathName);
			if (file.exists()) {
				file.delete();
			}
		}
	}

}
