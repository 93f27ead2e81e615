package com.ivsign.android.IDCReader;

import android.content.Context;
import android.graphics.Bitmap;

import standin.reader.IdCard;

/**
 * Stand-in for the vendor's WLT photo decoder (native), which is not to be had. It does not decode
 * the photo: for a SAM block of 1295 bytes it returns a plain placeholder photo.
 */
public class BitmapDecoder {

    public static void InitDecoder(Context context) {
    }

    public static Bitmap getBitmap(Context context, byte[] raw) {
        return raw != null && raw.length >= 1295 ? IdCard.placeholderPhoto() : null;
    }
}
