/*
 * Robolectric tests for the upgrade flow. UpgradeActivity is started with a cmd and a uri, its
 * confirm dialog is accepted, and the resulting download or install is checked. A local HttpServer
 * on a free loopback port serves fixed APK bytes. The download's outcome is read from notification
 * 100 once it carries FLAG_AUTO_CANCEL, and then from the views its RemoteViews inflate to. The
 * last test calls CatalogFileDownloader directly against a response whose trailing CRC64 checksum
 * arrives in two pieces, and an After method stops any server a test started.
 */
package com.obrirex.gotest100;

import static com.obrirex.gotest100.AppDriver.start;
import static com.obrirex.gotest100.AppDriver.waitUntil;
import static com.obrirex.gotest100.ExamDriver.yes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obrirex.gotest100.ui.UpgradeActivity;
import com.obrirex.gotest100.upgrade.CRC64Util;
import com.obrirex.gotest100.upgrade.CatalogFileDownloader;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * Fixed bytes served as the APK and compared against the saved file.
     */
    private static final byte[] APK = "PK pretend apk".getBytes();
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    /** Serves the APK at /app.apk on this machine; any other path answers 404. */
    private String serve() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build the returned base
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/app.apk");
            // A length of -1 tells HttpServer there is no body, so the 404 reply sends headers
            // only.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? APK.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(APK);
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // server stays null in tests that never call serve, such as the install test.
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Starts UpgradeActivity with the given cmd and uri extras, checks its prompt, taps yes and
     * expects the activity to be finishing. The tests use cmd 0 with a download uri and cmd 1 with
     * none.
     */
    private Activity confirm(int cmd, String uri) {
        Intent intent = new Intent(app, UpgradeActivity.class).putExtra("cmd", cmd).putExtra("uri", uri);
        Activity upgrade = start(intent);
        assertEquals("Download and install the new version?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        yes(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(upgrade.isFinishing());
        return upgrade;
    }

    /** Waits for the download's result notification and gives its result line. */
    private Notification result() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The wait ends only once notification 100 exists and has FLAG_AUTO_CANCEL set, the state
        // these tests take as a finished download.
        waitUntil(() -> shadowOf(nm).getNotification(100) != null
                && (shadowOf(nm).getNotification(100).flags & Notification.FLAG_AUTO_CANCEL) != 0);
        return shadowOf(nm).getNotification(100);
    }

    private String resultLine(Notification n) {
        // The content view is inflated to read what it would show. In the result state the
        // progress bar layout must be hidden.
        View shown = n.contentView.apply(app, null);
        assertEquals(View.GONE, shown.findViewById(R.id.progress_bar_layout).getVisibility());
        return ((TextView) shown.findViewById(R.id.upgrade_result)).getText().toString();
    }

    @Test
    public void downloadSavesTheApkAndItsNotificationInstallsIt() throws Exception {
        confirm(0, serve() + "/app.apk");
        Notification done = result();
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        assertEquals("Download complete: tap to install", resultLine(done));
        File apk = new File(app.getFilesDir(), "app.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // The .tmp file must be gone once the download has finished.
        assertFalse(new File(app.getFilesDir(), "app.apk.tmp").exists());

        // Tapping the notification fires its saved intent, which must view the saved file as an
        // Android package archive.
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + apk.getAbsolutePath(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void serverErrorGivesAFailedNotification() throws Exception {
        confirm(0, serve() + "/missing.apk");
        assertEquals("Download failed", resultLine(result()));
        // No app.apk may be left after a 404.
        assertFalse(new File(app.getFilesDir(), "app.apk").exists());
    }

    @Test
    public void installCommandOpensTheInstallerOnTheDownloadedApk() throws Exception {
        File apk = new File(app.getFilesDir(), "app.apk");
        // The APK is written beforehand, so cmd 1 has a file to open without any download.
        Files.write(apk.toPath(), APK);
        Activity upgrade = confirm(1, null);
        Intent install = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + apk.getAbsolutePath(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void catalogWhoseChecksumArrivesInTwoPartsIsAccepted() throws Exception {
        byte[] catalog = "<catalog/>".getBytes();
        byte[] logo;
        try (InputStream in = app.getResources().openRawResource(R.raw.logo)) {
            logo = in.readAllBytes();
        }
        // The expected checksum is CRC64 over the catalog bytes followed by the raw logo resource.
        // It is packed into 8 big-endian bytes, ByteBuffer's default order.
        CRC64Util crc = new CRC64Util();
        crc.update(catalog, 0, catalog.length);
        crc.update(logo, 0, logo.length);
        byte[] checksum = ByteBuffer.allocate(8).putLong(crc.getValue()).array();
        String base = serve();
        // This more specific context, added after start, takes /catalog.xml away from the root
        // handler. The length header covers both the catalog and the checksum.
        server.createContext("/catalog.xml", exchange -> {
            exchange.sendResponseHeaders(200, catalog.length + checksum.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(catalog);
                // Sends the first four checksum bytes, flushes, pauses 300 ms and then sends the
                // rest, so the downloader must gather the trailing checksum across separate reads.
                out.write(checksum, 0, 4);
                out.flush();
                Thread.sleep(300);
                out.write(checksum, 4, 4);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });

        assertTrue(new CatalogFileDownloader().download(app, base + "/catalog.xml", "catalog.xml", 0, null));
        // The saved file holds only the catalog bytes, with the checksum removed.
        assertArrayEquals(catalog, Files.readAllBytes(new File(app.getFilesDir(), "catalog.xml").toPath()));
    }
}
