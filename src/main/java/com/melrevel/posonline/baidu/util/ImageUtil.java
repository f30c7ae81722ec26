/*
 * Reads only a drawable's size first, then decodes it at the smallest power-of-two reduction that
 * fits both sides within 1024 pixels, as RGB_565 without alpha.
 */
package com.melrevel.posonline.baidu.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a drawable into a bitmap, sampled down when it is large.
 */
public class ImageUtil {
	private static final int MAX_SIDE = 1024;

	public static Bitmap getimage(Resources res, int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id, options);
		int sample = 1;
		// Example: for 3000×2000, 3000 / 2 = 1500 is still too wide and 3000 / 4 = 750 fits, so
		// sample is 4.
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(res, id, options);
	}
}
