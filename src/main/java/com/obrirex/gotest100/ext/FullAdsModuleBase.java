/*
 * Base for the full-screen ad module, fixed to MODULE_ID_FULL_AD and always supported;
 * implementations request an ad for an activity after a given delay and can cancel that request.
 */
package com.obrirex.gotest100.ext;

import android.app.Activity;

public abstract class FullAdsModuleBase extends ModuleBase{
    /**
     * Results passed to onShowAd: fail is -1, success 0, skip 1.
     */
    public final int SHOW_FULL_AD_RESULT_FAIL = -1;
    public final int SHOW_FULL_AD_RESULT_SUCC = SHOW_FULL_AD_RESULT_FAIL + 1;
    public final int SHOW_FULL_AD_RESULT_SKIP = SHOW_FULL_AD_RESULT_FAIL + 2;

    public interface FullAdListenerIF {
        void onReceiveAd();
        void onFailedReceiveAd();
        void onShowAd(int result);
    }
    
    protected FullAdListenerIF m_listener = null;
    
    @Override
    public int getModuleId() {
        return MODULE_ID_FULL_AD;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
    
    abstract public int init();
    abstract public int requestFullAd(Activity activity, int ad_delay);

    abstract public void cancelRequest();
    
    public void setListener(FullAdListenerIF listener) {
        m_listener = listener;
    }
    
    public void release() {
        
    }
}
