package com.obrirex.gotest100.ext;

import android.content.Context;

/**
 * Fallback extension. It keeps the base queryModule, so every module getter returns null.
 */
public class DefaultExt  extends ExtensionBase {
    public DefaultExt(Context c) {
        //others are left null to remove ad
    }

}
