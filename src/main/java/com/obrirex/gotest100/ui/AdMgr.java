/*
 * Manages the app's ads as a single shared instance: it initialises the banner, full-screen and
 * app-wall modules, and keeps a stack of the banner views placed in activities. Ad callbacks,
 * connectivity broadcasts and timers decide whether those views are shown or hidden. Each
 * visibility change is posted to the owning activity's UI thread. The banner modules are dropped
 * during the first NO_AD_TIME counted launches, and a click on an ad suppresses further banners
 * until showAdView is called.
 */
package com.obrirex.gotest100.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.obrirex.gotest100.R;
import com.obrirex.gotest100.ext.AdsModuleBase;
import com.obrirex.gotest100.ext.AppWallModuleBase;
import com.obrirex.gotest100.ext.ExtensionBase;
import com.obrirex.gotest100.ext.FullAdsModuleBase;
import com.obrirex.gotest100.utils.DebugUtil;
import com.obrirex.gotest100.utils.PolicyUtil;

import java.util.Iterator;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class AdMgr {
	private static final String PREFS_NAME = "AdMgr.Pref";
	private static final String PREFS_ITEM_LAUNCH_TIME = "app_launch_time";
	private static final int NO_AD_TIME = 3;
	private static AdMgr m_adMgr = null;

	private Object SYNC_OBJ = new Object();
	private Stack<AdViewPair> m_viewStack = new Stack<AdViewPair>();
	private void setViewVisibilityOnUiThread(Activity act, View view,
			int visibility) {
		if (act != null) {
			// The callers include Timer threads and broadcast callbacks, so the view change is
			// posted to the activity's UI thread.
			act.runOnUiThread(new SetViewVisibilityRunnable(view, visibility));
		}
	}
	private void setViewVisibilityOnUiThread(Activity act, int visibility) {
		if (act != null) {
			// Changes the activity's ad_block view, not the ad view itself, and skips activities
			// whose layout has no such id.
			View view = act.findViewById(R.id.ad_block);
			if (view != null) {
				act.runOnUiThread(new SetViewVisibilityRunnable(view, visibility));
			}
		}
	}

	public static boolean isConnected() {
		boolean bConnected = false;
		ConnectivityManager cm = (ConnectivityManager) ApplicationEx.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means not connected, so the result stays false.
		NetworkInfo aNI = cm.getActiveNetworkInfo();
		if (aNI != null){
			DebugUtil.debug("Active NI " + aNI.isConnected());
			bConnected = aNI.isConnected();
		}
		return bConnected;		
	}

	/**
	 * When init fails, the failed instance is released and a manager without modules is returned;
	 * m_adMgr stays null, so the next call builds and initialises a fresh instance.
	 */
	public static AdMgr getInstance() {
		if (m_adMgr == null) {
			m_adMgr = new AdMgr();
			if (m_adMgr.init() != 0) {
				DebugUtil.error("AdMgr.init failed");
				m_adMgr.release();
				m_adMgr = null;
				return new AdMgr();
			}
		}
		return m_adMgr;
	}

	public static void destroy() {
		if (null != m_adMgr) {
			m_adMgr.release();
			m_adMgr = null;
		}
	}

	int m_iLaunchTime = 0;
	AdsModuleBase m_adsModule = null;
	BannerAdListener m_adListener = null;
	ConnectionChangeReceiver m_connReceiver = null;

	FullAdsModuleBase m_fullAdsModule = null;
	FullAdListener m_fullAdListener = null;

	AppWallModuleBase m_appWallModule = null;
	AppWallModuleBase.CheckStatusCallbackIF m_appWallListener = null;

	protected AdMgr() {
	}

	boolean m_bAdClicked = false;
	int iConnFailTime = 0;
	/**
	 * Returns 0 on success or the first module's nonzero init code. Later modules are only set up
	 * while the result is still 0, and an absent module leaves the result unchanged.
	 */
	private int init() {
		int iRet = 0;
		if (m_adsModule == null) {
			m_adsModule = ExtensionBase.getAdsModule();
		}
		if (m_adsModule != null) {
			iRet = m_adsModule.init();
			if (iRet == 0) {
				m_adListener = new BannerAdListener();
				m_adsModule.setListener(m_adListener);

				m_connReceiver = new ConnectionChangeReceiver();
				IntentFilter filter = new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION);
				// Registered only after a successful banner init. release() unregisters it, and
				// getInstance relies on that when init fails.
				ApplicationEx.getAppContext().registerReceiver(m_connReceiver,
						filter);
				DebugUtil.debug("AdMgr.init succeeded");
			}
		}

		if (iRet == 0) {
			if (m_fullAdsModule == null) {
				m_fullAdsModule = ExtensionBase.getFullAdsModule();
			}

			if (m_fullAdsModule != null) {
				iRet = m_fullAdsModule.init();
				if (iRet == 0) {
					m_fullAdListener = new FullAdListener();
					m_fullAdsModule.setListener(m_fullAdListener);
				}
				if (iRet == 0) {
					// The launch count is only kept when a full-ads module exists and its init
					// succeeded.
					loadLaunchTime();
					m_iLaunchTime++;
					// No ads during the first NO_AD_TIME launches
					if (m_iLaunchTime <= NO_AD_TIME) {
						// The count is saved only while it is at most NO_AD_TIME. Once the stored
						// value reaches 3, every later launch loads 3 and becomes 4 without saving
						// it.
						saveLaunchTime();
						releaseAdModule();
					}
				}
			}

			if (iRet == 0) {
				// releaseAdModule above may have cleared this field, in which case the app-wall
				// module is fetched and initialised again here.
				if (m_appWallModule == null) {
					m_appWallModule = ExtensionBase.getAppWallModule();
				}

				if (m_appWallModule != null) {
					iRet = m_appWallModule.init();
					if (iRet == 0) {
						m_appWallListener = new AppWallListener();
						m_appWallModule.setListener(m_appWallListener);
					}
					
					// Awards the default points once per install, tracked by the PolicyUtil flag,
					// whatever the app-wall init returned.
					if (!PolicyUtil.hasAwarded()) {
						m_appWallModule.awardPoints(
								ApplicationEx.getAppContext(),
								PolicyUtil.POINT_DEFAULT_AMOUNT);
						PolicyUtil.setAwarded();
					}
				}
			}
		}

		return iRet;
	}
	
	/**
	 * Nulls each module after release so the support checks and insertAdView treat it as absent.
	 */
	private void releaseAdModule() {
		if (m_adsModule != null) {
			m_adsModule.release();
			m_adsModule = null;
		}
		if (m_fullAdsModule != null) {
			m_fullAdsModule.release();
			m_fullAdsModule = null;
		}
		if (m_appWallModule != null) {
			m_appWallModule.release();
			m_appWallModule = null;
		}
	}
	
	private void release() {
		if (m_connReceiver != null) {
			ApplicationEx.getAppContext().unregisterReceiver(m_connReceiver);
			m_connReceiver = null;
		}

		releaseAdModule();
		DebugUtil.debug(getClass().getName() + ".release");
	}

	private boolean saveLaunchTime() {
		SharedPreferences settings = ApplicationEx.getAppContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PREFS_ITEM_LAUNCH_TIME, m_iLaunchTime);
		return editor.commit();
	}

	private void loadLaunchTime() {
		SharedPreferences settings = ApplicationEx.getAppContext().getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);

		m_iLaunchTime = settings.getInt(PREFS_ITEM_LAUNCH_TIME, 0);
	}

	class AppWallListener implements AppWallModuleBase.CheckStatusCallbackIF {
		public void onCheckStatusResponse(Context context,
				boolean isAppInvalid, boolean isInTestMode,
				boolean isDeviceInvalid) {
		}

		public void onCheckStatusConnectionFailed(Context context) {
		}
	};

	class FullAdListener implements FullAdsModuleBase.FullAdListenerIF {
		public void onReceiveAd() {
			DebugUtil.debug(getClass().getName() + ".onReceiveAd");
		}

		public void onFailedReceiveAd() {
			DebugUtil.debug(getClass().getName() + ".onFailedReceiveAd");
		}

		public void onShowAd(int iErrCode) {
			DebugUtil.debug(getClass().getName() + ".onShowAd " + iErrCode);
		}
	};

	class BannerAdListener implements AdsModuleBase.AdViewListener {
		public void onReceiveAd() {
			DebugUtil.debug("onReceiveAd ");
			// A clicked ad freezes visibility changes until showAdView clears m_bAdClicked.
			if (!m_bAdClicked) {
				if (!isConnected()) {
					setAdViewVisibility(View.INVISIBLE);	
				} else {
					setAdBlockVisibility(View.VISIBLE);
					iConnFailTime = 0;
				}
				
			}
		}
		public void onFailedReceiveAd() {
			DebugUtil.debug("onFailedReceiveAd");
			if (!m_bAdClicked) {
				// Counts consecutive failures. From 0 the counter goes 1 and then 2, and the third
				// failure hides the views and resets it; any success also resets it.
				if (iConnFailTime == 2) {
					setAdViewVisibility(View.INVISIBLE);
					setAdBlockVisibility(View.GONE);
					iConnFailTime = 0;
				} else {
					iConnFailTime++;
				}
			}
			
		}
		public void onClickAd() {
			DebugUtil.debug("onClickAd");
			if (!m_bAdClicked) {
				// Only the first click counts. The ad views are hidden ten seconds later.
				m_bAdClicked = true;
				Timer timer = new Timer();
				timer.schedule(new HideAdViewTask(), 10000);
			}
		}
	};

	class ConnectionChangeReceiver extends BroadcastReceiver {
		Timer m_hideTimer = null;
		Timer m_showTimer = null;
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!m_bAdClicked) {
				if (isConnected()) {
					DebugUtil.debug("ConnectionChangeReceiver connected");
					// A cancelled Timer cannot schedule again, so it is dropped and a new one is
					// made when needed. Connecting cancels any pending hide and shows the ads
					// after 5 s, while disconnecting cancels any pending show and hides them after
					// 10 s.
					if (m_hideTimer != null) {
						m_hideTimer.cancel();
						m_hideTimer = null;
					}
					if (m_showTimer == null) {
						m_showTimer = new Timer();	
					}
					m_showTimer.schedule(new ShowAdViewTask(), 5000);
				} else {
					DebugUtil.debug("ConnectionChangeReceiver disconnected");
					if (m_showTimer != null) {
						m_showTimer.cancel();
						m_showTimer = null;
					}
					if (m_hideTimer == null) {
						m_hideTimer = new Timer();
					}
					m_hideTimer.schedule(new HideAdViewTask(), 10000);
				}
			}
		}
	};
	
	class ShowAdViewTask extends TimerTask {	
		@Override
		public void run() {
			// Checks the connection again because it may have dropped during the 5 s delay.
			if (isConnected()) {
				setAdViewVisibility(View.VISIBLE);
			}
		}
    }
	
	class HideAdViewTask extends TimerTask {
		@Override
		public void run() {
			setAdViewVisibility(View.INVISIBLE);
			setAdBlockVisibility(View.GONE);
		}

	}

	class SetViewVisibilityRunnable implements Runnable {
		View m_view;
		int m_visibility;

		public SetViewVisibilityRunnable(View view, int visibility) {
			m_view = view;
			m_visibility = visibility;
		}

		public void run() {
			try {
				DebugUtil.debug("Set view " + m_view + " to " + m_visibility);
				// Exceptions from the view are caught so one bad view does not affect the others.
				m_view.setVisibility(m_visibility);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class AdViewPair {
		public Activity m_activity;
		public View m_view;

		public AdViewPair(Activity act, View view) {
			m_activity = act;
			m_view = view;
		}
	}

	private void insertView(Activity activity, View view) {
		synchronized (SYNC_OBJ) {
			DebugUtil.debug("insert view " + view);
			m_viewStack.push(new AdViewPair(activity, view));
		}
	}

	/**
	 * Checks the top first, since the newest view is the usual one removed, then removes the first
	 * matching entry lower down. An absent view is ignored.
	 */
	private void removeView(View view) {
		synchronized (SYNC_OBJ) {
			if (!m_viewStack.isEmpty()) {
				AdViewPair peeked = m_viewStack.peek();
				if (peeked.m_view.equals(view)) {
					DebugUtil.debug("remove view " + view);
					m_viewStack.pop();
				} else {
					Iterator<AdViewPair> iterator = m_viewStack.iterator();
					while (iterator.hasNext()) {
						AdViewPair pair = iterator.next();
						if (pair.m_view.equals(view)) {
							DebugUtil.debug("remove view " + view);
							m_viewStack.remove(pair);
							break;
						}
					}
				}
			}
		}
	}

	private void setAdViewVisibility(int visibility) {
		try {
			// The lock keeps insertView and removeView from changing the stack during iteration.
			// Only the posting happens here; the views change later on the UI threads.
			synchronized (SYNC_OBJ) {
				Iterator<AdViewPair> iterator = m_viewStack.iterator();
				while (iterator.hasNext()) {
					AdViewPair pair = iterator.next();
					setViewVisibilityOnUiThread(pair.m_activity, pair.m_view, visibility);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	private void setAdBlockVisibility(int visibility) {
		try {
			synchronized (SYNC_OBJ) {
				Iterator<AdViewPair> iterator = m_viewStack.iterator();
				while (iterator.hasNext()) {
					AdViewPair pair = iterator.next();
					setViewVisibilityOnUiThread(pair.m_activity, visibility);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean supportBannerAd() {
		return (getInstance().m_adsModule != null);
	}

	static public View insertAdView(Activity activity, boolean bBottom) {
		View view = null;
		// Returns null without adding a view when an ad was clicked, there is no banner module,
		// creation fails or anything throws.
		if (getInstance().m_bAdClicked) {
			return view;
		}
		try {
			if (getInstance().m_adsModule == null) {
				return view;
			}
			view = getInstance().m_adsModule.createAdView(activity, bBottom);
			if (view != null) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				if (bBottom) {
					params.gravity = Gravity.BOTTOM;
				} else {
					// Bottom banners span the bottom edge; other banners sit at the top, aligned
					// to the right.
					params.gravity = Gravity.TOP | Gravity.RIGHT;
				}
				activity.addContentView(view, params);
				getInstance().insertView(activity, view);
			} else {
				DebugUtil.error("Failed to create adView for activity "
						+ activity.getClass().getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
			view = null;
		}
		return view;
	}

	public static void removeAdView(View view) {
		getInstance().removeView(view);
	}
	
	public static void showAdView() {
		getInstance().setAdViewVisibility(View.VISIBLE);
		getInstance().setAdBlockVisibility(View.VISIBLE);
		// The flag is cleared only after the show requests are queued, so listeners stay blocked
		// until then.
		getInstance().m_bAdClicked = false;
	}

	public static boolean supportFullAd() {
		return (getInstance().m_fullAdsModule != null);
	}

	static public void tryToShowFullAdWithResult(Activity activity,
			int iRequestCode) {
		if (getInstance().m_fullAdsModule != null) {
			getInstance().m_fullAdsModule.requestFullAd(activity, iRequestCode);
		}
	}

	public static boolean supportAppWall() {
		return (getInstance().m_appWallModule != null);
	}

	static public void showAppWall(Context context) {
		try {
			if (supportAppWall()) {
				getInstance().m_appWallModule.showAppWall(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static public int getPoint(Context context) {
		// Relies on an app-wall module being present.
		return getInstance().m_appWallModule.queryPoints(context);
	}

	static public void spendPoints(Context context, int amount) {
		getInstance().m_appWallModule.spendPoints(context, amount);
	}
}
