/*
 * Converts density-independent pixels to physical pixels using the display metrics, rounding to
 * the nearest integer.
 */
package com.renvotra.android.renvotra.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class UIUtils {

	public static int dpToPx(Resources res, int dp) {
		return Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()));
	}

}
