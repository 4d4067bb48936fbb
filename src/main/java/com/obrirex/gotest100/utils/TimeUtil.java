package com.obrirex.gotest100.utils;

public class TimeUtil {

	public static String getTime(long millSeconds) {
		// Example: 3,725,400 ms → 3725 s → 01:02:05; leftover milliseconds are dropped.
		long tmp = millSeconds / 1000;

		int hours = (int) (tmp / 3600);
		tmp = tmp % 3600;
		int minutes = (int) (tmp / 60);
		int seconds = (int) (tmp % 60);

		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

}
