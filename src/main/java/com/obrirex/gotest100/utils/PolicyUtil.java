/*
 * Keeps app policy flags in the private "policy" SharedPreferences: a first-run flag, a one-time
 * award flag, and per-library paid flags with their purchase time. Each setter commits
 * synchronously. getPaidFlag honors a paid flag only while its stored time lies within the last
 * week.
 */
package com.obrirex.gotest100.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.obrirex.gotest100.ui.ApplicationEx;

public class PolicyUtil {

	public static final int POINT_SPEND_AMOUNT = 10;
	public static final int POINT_DEFAULT_AMOUNT = 30;
	
	private static final String SHARED_PREF_NAME = "policy";
	private static final String PREF_FIRST_RUN = "first_run";
	private static final String PREF_HAS_AWARDED = "has_awarded";
	// 付费后，设置标志
	private static final String PREF_PAID_FLAG = "paid_flag_";
	// 支付时间
	private static final String PREF_PAID_TIME = "paid_time_";
	// 付费有效期
	private static final long PAID_AVAILABLE_INTERVAL = 604800000;// 一周，毫秒数


	private static SharedPreferences getPrefs(){
		return ApplicationEx.getAppContext()
				.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
	}

	public static boolean isFirstRun(){
		SharedPreferences pref = getPrefs();
		// Defaults to true, so a fresh install reads as first run until setFirstRun stores false.
		return pref.getBoolean(PREF_FIRST_RUN, true);
	}

	public static void setFirstRun(){
		SharedPreferences pref = getPrefs();
		Editor editor = pref.edit();
		editor.putBoolean(PREF_FIRST_RUN, false);
		editor.commit();
	}

	public static boolean hasAwarded(){
		SharedPreferences pref = getPrefs();
		return pref.getBoolean(PREF_HAS_AWARDED, false);
	}

	public static void setAwarded(){
		SharedPreferences pref = getPrefs();
		Editor editor = pref.edit();
		editor.putBoolean(PREF_HAS_AWARDED, true);
		editor.commit();
	}
	
	public static boolean getPaidFlag(int libId) {
		long current = System.currentTimeMillis();
		SharedPreferences pref = getPrefs();
		// A missing time defaults to now, so the window check passes and the result falls back to
		// the paid flag, which defaults to false.
		long paidTime = pref.getLong(PREF_PAID_TIME + String.valueOf(libId), current);
		
		// Example: paid at 1,000 and now 604,801,000 gives exactly the interval, still valid; one
		// more millisecond expires it. A clock set back before the paid time also fails.
		boolean isAvailable = (current - paidTime <= PAID_AVAILABLE_INTERVAL) 
				&& (current >= paidTime);
		
		if (isAvailable) {
			return pref.getBoolean(PREF_PAID_FLAG + String.valueOf(libId), false);
		}
		return false;
	}
	
	public static void setPaidFlag(int libId) {
		SharedPreferences pref = getPrefs();
		Editor editor = pref.edit();
		editor.putBoolean(PREF_PAID_FLAG + String.valueOf(libId), true);
		editor.putLong(PREF_PAID_TIME + String.valueOf(libId), System.currentTimeMillis());
		editor.commit();
	}
}
