/*
 * Runs a small HTTP server on a free local port and points the app's update base URL at it, so
 * launching MainActivity fetches update info from it. Requests for update_info.txt get the test's
 * reply text, and every other path gets the fixed 5 KB archive. Each test sets reply before the
 * check runs and may count requests to know the check has happened. The server stops after each
 * test.
 */
package com.quanonia.wchathelper.e;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.quanonia.wchathelper.Activity.StoragePaths;
import com.quanonia.wchathelper.AppTestBase;
import com.quanonia.wchathelper.R;
import com.quanonia.wchathelper.image.ImageListFragment;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The update check at start, against an update server on this machine.
 */
public class AppUpdaterTest extends AppTestBase {
    /**
     * Five kilobytes, so progress counted in kilobytes ends at 5. It is filled with i*7 in
     * serveUpdates so the downloaded copy can be compared byte for byte.
     */
    private final byte[] apk = new byte[5 * 1024];
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private String reply;
    private String root;

    @Before
    public void serveUpdates() throws Exception {
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 7);
        }
        // Port 0 lets the system choose a free port, which is read back below to build root.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = exchange.getRequestURI().getPath().endsWith("update_info.txt") ? reply.getBytes("UTF-8") : apk;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/sj/";
        setBaseUrl(root);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void offersANewVersionAndDownloadsItButInstallsNoForeignArchive() throws Exception {
        // The fields are separated by ampersands; the third is the description shown in the offer
        // and the fourth is the download URL, and version 2.0 is offered as new.
        reply = "WChatHelper&2.0&Faster scans&" + root + "WChatHelper.apk";
        launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Faster scans", shadowOf(offer).getMessage());

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        // The last kilobyte counts only once it is written; the main looper stays paused meanwhile.
        long end = System.currentTimeMillis() + 5000;
        while (progress.getProgress() < 5 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(5, progress.getMax());
        assertEquals(5, progress.getProgress());
        File download = new File(StoragePaths.downloadDir, "Update.apk");
        assertArrayEquals(apk, Files.readAllBytes(download.toPath()));

        // The served bytes are not a real package; once the dialog closes, the downloaded file is
        // expected to be gone and no activity started.
        waitFor(() -> !progress.isShowing());
        assertFalse(download.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theInstalledVersionIsNotNew() {
        // Version 1.0 is expected to match the installed version, so hasNewVersion must answer
        // false after fetchUpdateInfo reads it.
        reply = "WChatHelper&1.0&Same&" + root + "WChatHelper.apk";
        AppUpdater updater = new AppUpdater(RuntimeEnvironment.getApplication());
        updater.fetchUpdateInfo();
        assertFalse(updater.hasNewVersion());
    }

    @Test
    public void aShortReplyOffersNothingAndTheAppGoesOn() throws Exception {
        // Only two fields: the check must fail quietly, with no dialog, and the tabs must still
        // work.
        reply = "WChatHelper&2.0";
        launch();
        waitFor(() -> requests.get() == 1);
        // The request count shows the reply was sent; the short sleep and idle give any dialog
        // time to appear before asserting that none did.
        Thread.sleep(200);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.findViewById(R.id.ll_tupian).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ImageListFragment);
    }
}
