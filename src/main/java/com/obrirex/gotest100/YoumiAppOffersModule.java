/*
 * Adapts the app-wall base class to the Youmi offers SDK. A single, lazily created instance sets
 * up the SDK once with the application context. After that, it forwards offer-wall display and
 * point queries, awards and spends to the SDK managers.
 */
package com.obrirex.gotest100;

import android.content.Context;
import android.util.Log;

import com.obrirex.gotest100.ext.AppWallModuleBase;
import com.obrirex.gotest100.ui.ApplicationEx;
import com.obrirex.gotest100.utils.DebugUtil;

import net.youmi.android.appoffers.CheckStatusNotifier;
import net.youmi.android.appoffers.YoumiOffersManager;
import net.youmi.android.appoffers.YoumiPointsManager;

public class YoumiAppOffersModule extends AppWallModuleBase{
	private static YoumiAppOffersModule m_instance = null;
	private boolean m_bInited = false;

	protected YoumiAppOffersModule(){
		
	}
	
	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static YoumiAppOffersModule getInstance(){
		if(m_instance == null){
			m_instance = new YoumiAppOffersModule();
		}
		return m_instance;
	}
	
	@Override 
	public int init(){
		// The flag is set only after init and checkStatus have been started, so any later call
		// skips setup and still returns 0.
		if(!m_bInited) {
			final Context context = ApplicationEx.getAppContext();
			
			YoumiOffersManager.init(context, "YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET");  

			// Both callbacks only log; their outcome changes neither the flag nor the return
			// value.
			YoumiOffersManager.checkStatus(context, new CheckStatusNotifier() {
				@Override 
				public void onCheckStatusConnectionFailed(Context context) {
					DebugUtil.debug("onCheckStatusConnectionFailed");
				}

				@Override
				public void onCheckStatusResponse(Context context, boolean isAppInvalid, boolean isTestMode, boolean isDeviceInvalid) {
					Log.e("YoumiAppOffers", "onCheckStatusResponse app invalid: " +
							isAppInvalid + ", Test mode: " + isTestMode + ", device invalid: " + isDeviceInvalid);
					
					Log.e("YoumiAppOffers", "currency name " + YoumiPointsManager.getCurrencyName(context));
					Log.e("YoumiAppOffers", "point  " + YoumiPointsManager.queryPoints(context));
				}
			});
			
			m_bInited = true;
			DebugUtil.debug(this.getClass().getName() + " is initialized.");
	  }  
	  return 0;
	}
		
	@Override
	public int showAppWall(Context context){
		// Returns -1 when the SDK reports that the wall was not shown, otherwise 0.
		boolean ret = YoumiOffersManager.showOffers(context, 0); 
		if(!ret) 
		{
			return -1;
		}
		
		return 0;
	}

	@Override
	public int queryPoints(Context context) {
		return YoumiPointsManager.queryPoints(context);
	}

	@Override
	public boolean awardPoints(Context context, int amount) {
		return YoumiPointsManager.awardPoints(context, amount);
	}

	@Override
	public boolean spendPoints(Context context, int amount) {
		return YoumiPointsManager.spendPoints(context, amount);
	}
}
