/*
 * Returns the current Unix time in seconds as a string.
 */
package com.teltenex.laundry.utils;

public class TimeUtils {

	public static String getUnitTime() {
		long timeNow = System.currentTimeMillis();
		String timeStr = String.valueOf(timeNow);
		// Keeping the first 10 of the 13 millisecond digits drops the last three, which divides by
		// 1000; this holds only while the count is 13 digits long.
		return timeStr.substring(0, 10);
	}

}
