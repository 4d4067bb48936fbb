package com.obrirex.gotest100;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obrirex.gotest100.data.config.ConfigParserFactory;
import com.obrirex.gotest100.exam.manager.ExamManager;
import com.obrirex.gotest100.ext.ExtensionBase;
import com.obrirex.gotest100.ui.AdMgr;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, from its manifest, and drives it as a user would.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /** Robolectric keeps static fields from one test to the next; a new process has none. */
    public static void resetProcess() {
        ConfigParserFactory.release();
        clearStatic(AdMgr.class, "m_adMgr");
        clearStatic(ExamManager.class, "m_instance");
        clearStatic(ExtensionBase.class, "m_instance");
        clearStatic(YoumiAppOffersModule.class, "m_instance");
    }

    private static void clearStatic(Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches the launcher activity through the package's launcher intent and waits for its grid. */
    public static Activity startApp() {
        resetProcess();
        Context app = RuntimeEnvironment.getApplication();
        Activity main = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        waitUntil(() -> buttons(main).size() > 0);
        return main;
    }

    /** Starts the activity an intent names, as the system does for startActivity. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one asked for last. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity was started");
        }
        return start(next);
    }

    /** Runs the main looper until the condition holds, letting the app's threads work meanwhile. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The visible buttons of the main grid, in order. */
    public static List<Button> buttons(Activity main) {
        List<Button> result = new ArrayList<>();
        ViewGroup group = main.findViewById(R.id.button_group_layout);
        for (int r = 0; r < group.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) group.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                Button b = (Button) row.getChildAt(c);
                if (b.getVisibility() == View.VISIBLE) {
                    result.add(b);
                }
            }
        }
        return result;
    }

    public static void click(Activity main, String label) {
        for (Button b : buttons(main)) {
            if (b.getText().toString().equals(label)) {
                b.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
