/*
 * Helpers for camera or gallery images. They measure a picture behind a content Uri to pick a
 * downsampling factor, read its EXIF rotation, rotate it, and turn a bitmap into compressed bytes.
 * The measuring step only reads the image bounds and closes the stream. The caller must open the
 * Uri again and decode with the returned options to get the scaled bitmap.
 */
package com.valvalio.QHwoyx.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 位图处理工具
 * 
 */
public class BitmapUtil {

	public static BitmapFactory.Options decodeThumbBitmapFromUri(
			Context context, Uri uri, int maxWidth, int maxHeight) {
		// decode in memory bitmap
		BitmapFactory.Options opts = null;

		InputStream inStream = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			// If the Uri cannot be opened, opts is still null when the exception is caught, so the
			// method returns null.
			inStream = resolver.openInputStream(uri);
			opts = new BitmapFactory.Options();
			// only decode the bounds
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inStream, null, opts);
			// computeScale reads outWidth and outHeight, which the bounds-only decode just filled
			// in.
			opts.inSampleSize = computeScale(opts, maxWidth, maxHeight);
			opts.inJustDecodeBounds = false;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					LogUtil.e(e);
				}
			}
		}
		return opts;
	}

	public static int computeScale(BitmapFactory.Options bitmap, int maxWidth,
			int maxHeight) {
		// A zero bound would divide by zero below, so no scaling is applied.
		if (maxWidth == 0 || maxHeight == 0) {
			return 1;
		}

		int initialWidth = bitmap.outWidth;
		int initialHeight = bitmap.outHeight;

		int roundedScale = 1;
		// When both sides already fit, the scale stays 1. For example, 800x600 with bounds
		// 1000x1000 decodes at full size.
		if (initialWidth > maxWidth || initialHeight > maxHeight) {
			int widthRatio = Math.round((float) initialWidth / (float) maxWidth);
			int heightRatio = Math.round((float) initialHeight
					/ (float) maxHeight);
			// 选择较小的缩放比例
			if (widthRatio < heightRatio) {
				roundedScale = widthRatio;
			} else {
				roundedScale = heightRatio;
			}
		}
		return roundedScale;
	}

	/***
	 * 
	 * Bitmap转换成byte[]
	 * 
	 **/
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		} catch (Exception e) {
			// Falls back to PNG when JPEG compression throws.
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		}
		return baos.toByteArray();
	}

	/**
	 * 读取照片旋转角度
	 * 
	 * @param path
	 *            照片路径
	 * @return 角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			// Flipped and transposed orientations report 0 degrees, and so does a failed EXIF
			// read.
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片按照某个角度进行旋转
	 * 
	 * @param angle
	 *            旋转角度
	 * @param bitmap
	 *            需要旋转的图片
	 * @return 旋转后的图片
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// The source bitmap is recycled, so callers must use only the returned bitmap afterwards.
		bitmap.recycle();
		return resizedBitmap;
	}

}
