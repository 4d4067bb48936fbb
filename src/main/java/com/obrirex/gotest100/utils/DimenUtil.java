/*
 * Converts density-independent pixels to pixels using the context's display metrics.
 */
package com.obrirex.gotest100.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DimenUtil {

	public static float convertDpToPixel(Context context, float dp) {
		// Stays -1 when context is null, so callers get -1 instead of an exception.
		float pixel = -1;
		
		if (context != null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
					metrics);
		}
		return pixel;
	}
}
