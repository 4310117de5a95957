/*
 * Converts strings to numbers without ever throwing on unparseable text, returning 0 instead, and
 * splits delimited text into an int array.
 */
package com.renvotra.android.renvotra.util;

import android.text.TextUtils;

public class DataUtils {

	/**
	 * Null, or text that Float.parseFloat rejects, yields 0, so 0 cannot be told apart from a failed
	 * parse.
	 */
	public static float safeFloat(String float_) {

		float result = 0;
		try {
			result = Float.parseFloat(float_);
		} catch (NumberFormatException | NullPointerException e) {
		}
		return result;
	}

	public static int safeInt(String int_) {
		int result = 0;
		try {
			result = Integer.parseInt(int_);
		} catch (NumberFormatException e) {
		}
		return result;
	}

	public static long safeLong(String long_) {
		long result = 0;
		try {
			result = Long.parseLong(long_);
		} catch (NumberFormatException e) {
		}
		return result;
	}

	/**
	 * The splitter is treated as a regular expression by String.split, and any piece that does not
	 * parse becomes 0, so "1,x,3" split on "," gives [1, 0, 3]; null or empty input gives a
	 * zero-length array.
	 */
	public static int[] safeIntSplit(String list, String splitter) {
		int[] result;
		if (!TextUtils.isEmpty(list)) {
			String nums[] = list.split(splitter);
			result = new int[nums.length];
			for (int i = 0; i < nums.length; i++) {
				result[i] = safeInt(nums[i]);
			}
		} else {
			result = new int[0];
		}
		return result;
	}
}
