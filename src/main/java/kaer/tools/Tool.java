/*
 * Turns packed 24-bit RGB bytes into an ARGB_8888 bitmap, flipping the rows vertically and making
 * pixels with all three channels at 254 transparent.
 */
package kaer.tools;

import android.graphics.Bitmap;

public class Tool {


	/**
	 * 
	 * @param content
	 * @param w
	 * @param h
	 * @return RGB图片
	 */
	public static Bitmap createRgbBitmap(byte[] content, int w, int h) {

		int[] rgb = convertByteToColor(content,w,h);

		return rgb == null ? null : Bitmap.createBitmap(rgb, 0, w,w,h,
                Bitmap.Config.ARGB_8888);
	}


    /**
     * BYTE转换成 INT
     * @param b
     * @return
     */
    public static int convertByteToInt(byte b){
        // Yields the unsigned value: (byte)0xFE is -2, whose low nibble is 14 and high nibble 15,
        // so the result is 15*16+14 = 254.
        int i = b & 0x0F;
        i = i + ((b >> 4) & 0x0F)*16;
        return i;
    }

    /**
     *
     * @param data
     * @param w
     * @param h
     * @return 图片颜色数据
     */
    public static int[] convertByteToColor(byte[] data, int w, int h){

        int size = data.length;
        // Empty data gives null, which createRgbBitmap passes on as a null bitmap; otherwise the
        // data needs at least 3*w*h bytes, read in r, g, b order.
        if (size == 0) {
            return null;
        }

        // 每个色值，包含red，green，blue
        int arg = size / 3;
        int rgb[] = new int[arg];

        int r,g,b;

        int a = 0xff000000;// 透明度
        int index = 0;
        int k;
        for (int i = 0; i < h; i++) {
            k = i * w;
            for (int j = 0; j < w; j++) {
                index = k + j;

                index *= 3;
                r = Tool.convertByteToInt(data[index]);
                g = Tool.convertByteToInt(data[index + 1]);
                b = Tool.convertByteToInt(data[index + 2]);

                // Source row i lands in row h-i-1, so the data is stored bottom row first; 0 is
                // fully transparent, and every other pixel gets alpha 0xFF.
                if(r == 254 && g == 254 && b==254){ // 背景色为白色
                    rgb[(h - i - 1) * w + j] = 0;
                }
                else{
                    rgb[(h - i - 1) * w + j] = b | (r << 16 | g << 8) | a;
                }


            }
        }

        return rgb;
    }
}
