/*
 * Wraps android.util.Log under one tag and decides once per process whether debug output is shown.
 * Each logging call first runs tryGetDebugLevel, which reads the app's debuggable flag through the
 * application context. Debuggable builds log both debug and error messages with a marker prefix,
 * while other builds log only errors, without the prefix.
 */
package com.obrirex.gotest100.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.obrirex.gotest100.ui.ApplicationEx;

/**
 * 调试工具
 */
public class DebugUtil {

	private static final int MAGIC_A = 0x4D;

	private static final String LOG_PREFIX = "########################";

	private static final String TAG = "goTest100";

	/**
	 * Set in the finally block, so a failed lookup is not retried and the level stays at ERROR.
	 */
	private static boolean sCheckedDebugFlag = false;
	private static int sDebugLevel = Log.ERROR;

	private static void tryGetDebugLevel() {
		if (!sCheckedDebugFlag) {
			try {
				Context ctx = ApplicationEx.getAppContext();
				PackageManager pm = ctx.getPackageManager();
				ApplicationInfo info = pm.getApplicationInfo(
						ctx.getPackageName(), 0);
				if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
					sDebugLevel = Log.DEBUG;
				}
			} catch (Exception e) {
				Log.e(TAG, "err = " + e.toString());
			} finally {
				sCheckedDebugFlag = true;
			}
		}
	}

	public static void debug(String messageFormat, Object... args) {
		tryGetDebugLevel();

		if (sDebugLevel <= Log.DEBUG) {
			String message = LOG_PREFIX + formatString(messageFormat, args);
			Log.d(TAG, message);
		}
	}

	public static void error(String messageFormat, Object... args) {
		tryGetDebugLevel();

		if (sDebugLevel <= Log.ERROR) {
			String message;
			// The prefix is added only when the debuggable flag was found.
			if (sDebugLevel == Log.DEBUG) {
				message = LOG_PREFIX + formatString(messageFormat, args);
			} else{
				message = formatString(messageFormat, args);
			}

			Log.e(TAG, message);
		}
	}

	private static String formatString(String messageFormat, Object... args) {
		return String.format(messageFormat, args);
	}
	
	/**
	 * Concatenates, with no separators, the decimal form of MAGIC_A, the character code of 'D',
	 * and that code minus 15.
	 */
	public static String getString() {
		return getA() + getB()  + getC();
	}
	
	private static String getA(){
		return Integer.toString(MAGIC_A);
	}
	
	private static int getB(){
		return (int) 'D';
	}

	private static String getC() {
		return Integer.toString(getB() - 15);
	}
}
