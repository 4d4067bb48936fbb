/*
 * Keeps the application context in a static field for code that has no context of its own, and
 * records whether the app was built debuggable. Both values are set in onCreate and read through
 * static getters.
 */
package com.obrirex.gotest100.ui;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.obrirex.gotest100.utils.DebugUtil;

public class ApplicationEx extends Application {
	private static Context m_appContext;
	private static boolean m_debugEnabled = false;
	@Override
	public void onCreate() {
		super.onCreate();
		m_appContext = getApplicationContext();
		// Tests the FLAG_DEBUGGABLE bit of the application flags.
		m_debugEnabled = (0 != (m_appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		DebugUtil.debug("flag " + m_appContext.getApplicationInfo().flags
				+ ", m_debugEnabled = " + m_debugEnabled);
		DebugUtil.debug(this.getClass().getName() + ".onCreate");
	}
	
	@Override
	public void onTerminate() {
		DebugUtil.debug(this.getClass().getName() + ".onTerminate");
		super.onTerminate();
	}
	
	public static Context getAppContext() {
		// Returns null until onCreate has run.
		return m_appContext;
	}
	
	public static boolean isDebug() {
		return m_debugEnabled;
	}
}
