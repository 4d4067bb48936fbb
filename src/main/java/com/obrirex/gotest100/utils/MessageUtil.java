package com.obrirex.gotest100.utils;

import android.os.Handler;

public class MessageUtil {

	/**
	 * Sends a message with the given fields to the handler's thread.
	 */
	public static boolean sendMessage(Handler handler, int what, int arg1, int arg2, Object obj) {
		return handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
	}
}
