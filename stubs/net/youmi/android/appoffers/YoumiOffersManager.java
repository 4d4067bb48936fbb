/*
 * Stand-in for the offer-wall SDK (the real SDK and its server can't be had here). It keeps no
 * account, reaches no server and shows no wall.
 */
package net.youmi.android.appoffers;

import android.content.Context;

public class YoumiOffersManager {
	public static void init(Context context, String appId, String appSecret) {
	}

	/**
	 * The offers server can't be reached from here, so the check always reports a failed
	 * connection.
	 */
	public static void checkStatus(Context context, CheckStatusNotifier notifier) {
		notifier.onCheckStatusConnectionFailed(context);
	}

	/**
	 * There is no wall to show.
	 */
	public static boolean showOffers(Context context, int type) {
		return false;
	}
}
