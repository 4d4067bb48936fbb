package com.obrirex.gotest100;

import android.app.Activity;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host: Robolectric plays Android, creates the application from the
 * manifest, launches the launcher activity and shows what the main screen holds.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Activity main = AppDriver.startApp();
        StringBuilder sb = new StringBuilder("\n== " + main.getClass().getSimpleName() + " ==\n");
        sb.append("title: ").append(AppDriver.text(main, R.id.title)).append('\n');
        sb.append(AppDriver.text(main, R.id.textview_point)).append('\n');
        for (Button b : AppDriver.buttons(main)) {
            sb.append("[").append(b.getText()).append("]").append('\n');
        }
        System.out.println(sb);
    }
}
