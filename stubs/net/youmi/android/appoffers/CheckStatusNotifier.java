/*
 * Stand-in for the offer-wall SDK's status callback (the real SDK can't be had here).
 * See YoumiOffersManager.
 */
package net.youmi.android.appoffers;

import android.content.Context;

public interface CheckStatusNotifier {
	void onCheckStatusResponse(Context context, boolean isAppInvalid, boolean isTestMode, boolean isDeviceInvalid);

	void onCheckStatusConnectionFailed(Context context);
}
