/*
 * Base activity that removes the window title bar. It also reports resume and pause to the
 * statistics module whenever ExtensionBase supplies one.
 */
package com.obrirex.gotest100.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.obrirex.gotest100.ext.ActivityStatisticModule;
import com.obrirex.gotest100.ext.ExtensionBase;

public class ActivityEx extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Hide the title bar; must be requested before any content is set
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

    }

    protected void onResume() {
        super.onResume();

        // The module is looked up on every call and may be null. In that case nothing is reported.
        ActivityStatisticModule statModule = ExtensionBase.getStatisticModule();
        if(null != statModule) {
            statModule.onActivityResume(this);
        }
    }

    protected void onPause() {
        super.onPause();

        ActivityStatisticModule statModule = ExtensionBase.getStatisticModule();
        if(null != statModule) {
            statModule.onActivityPause(this);
        }
    }

}
