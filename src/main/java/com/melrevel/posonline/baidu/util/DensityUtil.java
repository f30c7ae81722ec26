/*
 * Converts dp and sp to whole pixels by multiplying by the density, or the font-scaled density for
 * sp, adding 0.5 to round: 10 dp at 2.75 gives 28.
 */
package com.melrevel.posonline.baidu.util;

import android.content.Context;

/**
 * dp and sp to pixels at the screen's density.
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}
}
