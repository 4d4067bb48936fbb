/*
 * Posts and cancels notifications through the system NotificationManager, looked up from the given
 * context on each call.
 */
package com.obrirex.gotest100.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationManagerUtil {

	/**
	 * A fixed id, so reposting replaces the earlier upgrade notification and cancel with this id
	 * removes it.
	 */
	public static final int NID_UPGRADE = 100;

	private static NotificationManager getNotificationManager(Context ctx) {
		return (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static void notify(Context ctx, int notificationId,
			Notification notification) {

		NotificationManager nm = getNotificationManager(ctx);
		nm.notify(notificationId, notification);
	}

	public static void cancel(Context ctx, int notificationId) {
		NotificationManager nm = getNotificationManager(ctx);
		nm.cancel(notificationId);
	}

}
