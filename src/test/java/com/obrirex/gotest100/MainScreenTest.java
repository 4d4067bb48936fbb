/*
 * Robolectric tests of the launcher's main screen, each started through AppDriver as the system
 * would start it. They check the initialising dialog, the nine-button grid, the 30 start points
 * given only once across restarts, start-up with an extension whose app-wall module fails, exiting
 * with two Back presses, the market links with and without a market, the app wall button, and the
 * help and about pages. The help and about checks compare the loaded HTML with raw resources.
 */
package com.obrirex.gotest100;

import static com.obrirex.gotest100.AppDriver.click;
import static com.obrirex.gotest100.AppDriver.follow;
import static com.obrirex.gotest100.AppDriver.startApp;
import static com.obrirex.gotest100.AppDriver.text;
import static com.obrirex.gotest100.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.obrirex.gotest100.ext.AdsModuleBase;
import com.obrirex.gotest100.ext.AppWallModuleBase;
import com.obrirex.gotest100.ext.ExtensionBase;
import com.obrirex.gotest100.ext.ModuleBase;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startShowsTheGridAndAwardsPointsOnce() {
        Activity main = startApp();
        // The first dialog shown is the initialising progress dialog, and it is already dismissed
        // once the grid has buttons.
        ProgressDialog initialising = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Initialising…", shadowOf(initialising).getMessage().toString());
        assertFalse(initialising.isShowing());

        List<String> labels = new ArrayList<>();
        for (Button b : AppDriver.buttons(main)) {
            labels.add(b.getText().toString());
        }
        // Nine buttons in this order, laid out in three rows of three, as the child counts below
        // check.
        assertEquals(Arrays.asList("Timed exam", "Exercises", "Study", "Resume last exam", "Upgrade",
                "Other apps", "App wall", "Help", "About"), labels);
        // Index 1 of getCompoundDrawables is the top drawable, so the first button has an icon
        // above its text.
        assertNotNull(AppDriver.buttons(main).get(0).getCompoundDrawables()[1]);
        ViewGroup group = main.findViewById(R.id.button_group_layout);
        assertEquals(3, group.getChildCount());
        assertEquals(3, ((ViewGroup) group.getChildAt(2)).getChildCount());
        // resetProcess clears the static fields before the second start, so the unchanged 30
        // points show the award is stored elsewhere and not given again.
        assertEquals("Points: 30", text(main, R.id.textview_point));

        main.finish();
        Activity again = startApp();
        assertEquals("Points: 30", text(again, R.id.textview_point));
    }

    /** A partner extension whose banner module starts and whose app wall fails to. */
    private static class FailingWallExt extends ExtensionBase {
        @Override
        public ModuleBase queryModule(int id) {
            if (id == ModuleBase.MODULE_ID_AD) {
                return new AdsModuleBase() {
                    public int init() {
                        return 0;
                    }

                    public View createAdView(Activity activity, boolean bTransparent) {
                        return null;
                    }
                };
            }
            // Only the ad and app-wall ids get a module; any other id gets null. The app wall's
            // init returns -1, while the banner's returns 0.
            return id != ModuleBase.MODULE_ID_APPWALL_AD ? null : new AppWallModuleBase() {
                public int init() {
                    return -1;
                }

                public int queryPoints(Context c) {
                    return 0;
                }

                public boolean awardPoints(Context c, int points) {
                    return false;
                }

                public boolean spendPoints(Context c, int points) {
                    return false;
                }

                public int showAppWall(Context c) {
                    return 0;
                }
            };
        }
    }

    @Test
    public void startWithAFailingAdModuleShowsTheGridAndKeepsNoReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The extension is set after resetProcess and before launch, because startApp would clear
        // m_instance again.
        AppDriver.resetProcess();
        Field ext = ExtensionBase.class.getDeclaredField("m_instance");
        ext.setAccessible(true);
        ext.set(null, new FailingWallExt());
        Activity main = AppDriver.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        waitUntil(() -> AppDriver.buttons(main).size() > 0);

        assertEquals("About", AppDriver.buttons(main).get(AppDriver.buttons(main).size() - 1).getText().toString());
        // When the app wall fails to start, the app has no broadcast receiver registered.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void backTwiceExitsAndAnythingBetweenResets() {
        // The first Back press only warns. A touch or any other key between presses resets this,
        // so only two Back presses in a row finish the activity.
        Activity main = startApp();
        pressBack(main);
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // The arguments are downTime 0, eventTime 0, ACTION_DOWN at (1, 1), and metaState 0.
        main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        pressBack(main);
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        pressBack(main);
        assertFalse(main.isFinishing());

        pressBack(main);
        assertTrue(main.isFinishing());
    }

    private static void pressBack(Activity a) {
        // Both key-down and key-up are sent, so the press counts whichever of the two the activity
        // handles.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void upgradeAndOtherAppsOpenTheMarket() {
        Activity main = startApp();
        click(main, "Upgrade");
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Upgrade opens the market page of the com.obrirex.gotest100.iq package, and Other apps
        // opens a publisher search.
        assertEquals("market://details?id=com.obrirex.gotest100.iq", market.getDataString());

        click(main, "Other apps");
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
    }

    @Test
    public void withoutAMarketBothButtonsToast() {
        Activity main = startApp();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents that
        // no activity resolves, so both buttons reach their failure toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(main, "Upgrade");
        assertEquals("Could not open the market to upgrade.", ShadowToast.getTextOfLatestToast());
        click(main, "Other apps");
        assertEquals("Could not open the market to show other apps.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appWallCallsTheOfferWallAndStays() {
        Activity main = startApp();
        click(main, "App wall");
        // The app wall starts no activity, keeps the main screen open and leaves the points
        // unchanged.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
        assertEquals("Points: 30", text(main, R.id.textview_point));
    }

    @Test
    public void helpShowsTitleAndHelpPage() throws Exception {
        // clicked starts a fresh app and presses the button; follow then starts the activity it
        // asked for.
        Activity help = follow(clicked("Help"));
        assertEquals("IQ Test 100", text(help, R.id.title));
        assertPage(help, R.raw.help);
    }

    @Test
    public void aboutShowsVersionAndStatements() throws Exception {
        Activity about = follow(clicked("About"));
        assertEquals("IQ Test 100", text(about, R.id.title));
        // The about page shows the build number "1.0" and makes that field visible.
        assertEquals("1.0", text(about, R.id.build_number));
        assertEquals(View.VISIBLE, about.findViewById(R.id.build_number).getVisibility());
        assertPage(about, R.raw.statements);
    }

    private static Activity clicked(String label) {
        Activity main = startApp();
        click(main, label);
        return main;
    }

    private static void assertPage(Activity a, int rawId) throws Exception {
        WebView web = a.findViewById(R.id.web_view);
        // The page is loaded after the activity starts, so the test waits for loadData. It then
        // compares the data with the raw resource read as UTF-8, which shows the page is passed on
        // unchanged.
        waitUntil(() -> shadowOf(web).getLastLoadData() != null);
        String html;
        try (InputStream in = a.getResources().openRawResource(rawId)) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals(html, shadowOf(web).getLastLoadData().data);
    }
}
