/*
 * Extension that ExtensionBase.getInstance picks up through reflection, which is why it needs this
 * Context constructor.
 */
package com.obrirex.gotest100.ext;

import android.content.Context;

import com.obrirex.gotest100.YoumiAppOffersModule;

/*
 * Create a sub-class named PartnerExt in package: com.obrirex.gotest100.ext
 * this class will take effect
 */

public class PartnerExt extends ExtensionBase {
    public PartnerExt(Context c) {
    }
    
    @Override
    public ModuleBase queryModule(int iModuleId) {
        // Only the app-wall id yields a module, the shared YoumiAppOffersModule instance; every
        // other id falls through to return null.
        switch (iModuleId) {
        case ModuleBase.MODULE_ID_AD:
            break;
        case ModuleBase.MODULE_ID_FULL_AD:
            break;
        case ModuleBase.MODULE_ID_APPWALL_AD:
            return YoumiAppOffersModule.getInstance();
        case ModuleBase.MODULE_ID_ACTIVITY_STATISTIC:
            break;
        }
        return null;
    }
}
