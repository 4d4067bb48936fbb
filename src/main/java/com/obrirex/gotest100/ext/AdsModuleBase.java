/*
 * Base for the banner ad module: it fixes the module id to MODULE_ID_AD and reports itself
 * supported, while implementations create the ad view for an activity. By default the view can be
 * hidden, click events are not supported and release does nothing; the listener set here is kept
 * in m_listener for ad events.
 */
package com.obrirex.gotest100.ext;

import android.app.Activity;
import android.view.View;

public abstract class AdsModuleBase extends ModuleBase {
    public interface AdViewListener {
        void onReceiveAd();
        void onFailedReceiveAd();
        void onClickAd();
    }
    
    protected AdViewListener m_listener = null;
    
    @Override
    public int getModuleId() {
        return MODULE_ID_AD;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
    
    abstract public int init();
    abstract public View createAdView(Activity activity, boolean bTransparent);
    
    public void setListener(AdViewListener listener) {
        m_listener = listener;
    }
    
    public boolean canHideAdView() {
        return true;
    }
    
    public boolean supportOnClickEvent() {
        return false;
    }
    
    public void release() {
        
    }
}
