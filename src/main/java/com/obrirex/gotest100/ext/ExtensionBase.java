/*
 * Gives access to optional modules through one lazily created extension instance. getInstance
 * loads com.obrirex.gotest100.ext.PartnerExt by name through its Context constructor and falls
 * back to DefaultExt when that fails; DefaultExt inherits a queryModule that returns null for
 * every id. Each static getter asks the instance for one module id and returns the module only
 * when both its reported id and its class match, otherwise null, so callers must handle a missing
 * module.
 */
package com.obrirex.gotest100.ext;

import android.content.Context;

import com.obrirex.gotest100.ui.ApplicationEx;

public class ExtensionBase {
    private static ExtensionBase m_instance = null;
    
    public static ExtensionBase getInstance() {
        if (m_instance == null) {
            try {
                // Reflection lets the partner class be present or absent; any failure, including a
                // missing class or constructor, ends in the catch below.
                m_instance = (ExtensionBase) Class.forName("com.obrirex.gotest100.ext.PartnerExt")
                                                  .getConstructor(Context.class).newInstance(ApplicationEx.getAppContext());
            } catch (Exception e) {
                e.printStackTrace();
                m_instance = new DefaultExt(ApplicationEx.getAppContext());
            }
        }
        
        return m_instance;
    }
    
    public ModuleBase queryModule(int iModuleId) {
        return null;
    }
    
    public static AdsModuleBase getAdsModule() {
        ModuleBase m = getInstance().queryModule(ModuleBase.MODULE_ID_AD);
        // Checking both id and type guards the cast against a module registered under the wrong
        // id.
        if (m != null && m.getModuleId() == ModuleBase.MODULE_ID_AD && m instanceof AdsModuleBase) {
            return (AdsModuleBase) m;
        }

        return null;
    }
    
    public static FullAdsModuleBase getFullAdsModule() {
        ModuleBase m = getInstance().queryModule(ModuleBase.MODULE_ID_FULL_AD);
        if (m != null && m.getModuleId() == ModuleBase.MODULE_ID_FULL_AD && m instanceof FullAdsModuleBase) {
            return (FullAdsModuleBase) m;
        }
        
        return null;
    }
    
    public static AppWallModuleBase getAppWallModule() {
        ModuleBase m = getInstance().queryModule(ModuleBase.MODULE_ID_APPWALL_AD);
        if (m != null && m.getModuleId() == ModuleBase.MODULE_ID_APPWALL_AD && m instanceof AppWallModuleBase) {
            return (AppWallModuleBase) m;
        }
        
        return null;
    }
    
    public static ActivityStatisticModule getStatisticModule() {
        ModuleBase m = getInstance().queryModule(ModuleBase.MODULE_ID_ACTIVITY_STATISTIC);
        if (m != null && m.getModuleId() == ModuleBase.MODULE_ID_ACTIVITY_STATISTIC && m instanceof ActivityStatisticModule) {
            return (ActivityStatisticModule) m;
        }

        return null;
    }
}
