/*
 * A module type with id MODULE_ID_ACTIVITY_STATISTIC that always reports itself supported;
 * implementations receive each activity's resume and pause.
 */
package com.obrirex.gotest100.ext;

import android.app.Activity;

public abstract class ActivityStatisticModule extends ModuleBase {

    @Override
    public int getModuleId() {
        return MODULE_ID_ACTIVITY_STATISTIC;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    public abstract void onActivityResume(Activity activity);

    public abstract void onActivityPause(Activity activity);
}
