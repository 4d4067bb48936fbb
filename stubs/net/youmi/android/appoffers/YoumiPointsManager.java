/*
 * Stand-in for the offer-wall SDK's points account (the real SDK can't be had here). The balance
 * is kept per app in its SharedPreferences, starts at 0 and changes only by award and spend.
 */
package net.youmi.android.appoffers;

import android.content.Context;
import android.content.SharedPreferences;

public class YoumiPointsManager {
	private static final String PREFS_NAME = "youmi_points";
	private static final String KEY_POINTS = "points";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static int queryPoints(Context context) {
		return getPrefs(context).getInt(KEY_POINTS, 0);
	}

	public static boolean awardPoints(Context context, int amount) {
		return getPrefs(context).edit().putInt(KEY_POINTS, queryPoints(context) + amount).commit();
	}

	/**
	 * Refuses, leaving the balance as it is, when it is short of the amount.
	 */
	public static boolean spendPoints(Context context, int amount) {
		int points = queryPoints(context);
		if (points < amount) {
			return false;
		}
		return getPrefs(context).edit().putInt(KEY_POINTS, points - amount).commit();
	}

	public static String getCurrencyName(Context context) {
		return "points";
	}
}
