/*
 * Base for the app-wall module, fixed to MODULE_ID_APPWALL_AD and always supported.
 * Implementations supply point queries, awards and spending, and the showing of the wall. The
 * callback passed to setListener is kept in m_listener so subclasses can report status-check
 * responses or connection failures; release does nothing by default.
 */
package com.obrirex.gotest100.ext;

import android.content.Context;

public abstract class AppWallModuleBase extends ModuleBase {
    public interface CheckStatusCallbackIF {
        void onCheckStatusResponse(Context c, boolean bIsForceCheck, boolean bIsForceGrant, boolean bIsForceUpdate);
        void onCheckStatusConnectionFailed(Context c);
    }

    protected CheckStatusCallbackIF m_listener = null;

    @Override
    public int getModuleId() {
        return MODULE_ID_APPWALL_AD;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
    
    abstract public int init();
    
    // query user's owned points
    abstract public int queryPoints(Context c);
    
    // award user the specified points
    abstract public boolean awardPoints(Context c, int pointsValue);

    // spend user's owned points
    abstract public boolean spendPoints(Context c, int pointsValue);
    
    // show app wall
    abstract public int showAppWall(Context c);
    
    public void setListener( CheckStatusCallbackIF listener) {
        m_listener = listener;
    }
    
    public void release() {
        
    }
}
