/*
 * Module ids shared by ExtensionBase lookups, plus the id and support queries each concrete module
 * implements.
 */
package com.obrirex.gotest100.ext;

public abstract class ModuleBase {
    public static final int MODULE_ID_AD = 1;
    public static final int MODULE_ID_FULL_AD = 2;
    public static final int MODULE_ID_APPWALL_AD = 3;
    public static final int MODULE_ID_ACTIVITY_STATISTIC = 4;

    public abstract int getModuleId();
    public abstract boolean isSupported();
}
