/*
 * Runs the update dialog against a local HTTP server. With the second argument true, the cancel
 * button is hidden. The 3000-byte APK is downloaded into the app's files directory, its size is
 * shown, and an install intent is started through the FileProvider. With false, cancel is visible,
 * and a URL the server has no context for gets a 404, which must be reported through onFail.
 */
package com.mt.sdk.oversea.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bralaren.google.SdkTestBase;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;

public class UpdateDialogTest extends SdkTestBase {
    /**
     * Collects every message passed to onFail, so the test can poll until a failure has been
     * reported.
     */
    private final StringBuilder failures = new StringBuilder();
    private final UpdateDialog.UpdateListener listener = new UpdateDialog.UpdateListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onFail(String message) {
            failures.append(message);
        }
    };

    @Test
    public void updateDownloadsShowsTheSizeAndInstalls() throws Exception {
        // Port 0 lets the system pick a free port, and the port actually bound is read back to
        // build the base URL.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/dl/game-2.0.apk", exchange -> {
            byte[] apk = new byte[3000];
            // The length header equals the body size, 3000 zero bytes, which the downloaded file
            // must match exactly.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        files.start();
        String base = "http://127.0.0.1:" + files.getAddress().getPort();
        try {
            launch();
            UpdateUtils.showUpdateDialog(activity, true, "1.0", base + "/dl/game-2.0.apk", listener);
            assertEquals(View.GONE, view("tn_ova_update_cancel_btn").getVisibility());
            // The size view is captured before the click, but it is checked only after the
            // download has finished.
            TextView size = view("tn_ova_update_size_tv");
            click("tn_ova_update_btn");
            // The download and install happen asynchronously, so the test waits until an activity
            // start is recorded instead of asserting at once.
            waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals("content://com.bralaren.google.fileProvider/tn_update/game-2.0.apk", install.getData().toString());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(3000, new File(activity.getFilesDir(), "game-2.0.apk").length());
            // 3000 bytes is about 2.93 KB, so the text must show the size truncated to whole
            // kilobytes, 2KB, not rounded up to 3KB.
            assertTrue(size.getText().toString().contains("2KB"));

            UpdateUtils.showUpdateDialog(activity, false, "1.0", base + "/dl/missing.apk", listener);
            assertEquals(View.VISIBLE, view("tn_ova_update_cancel_btn").getVisibility());
            click("tn_ova_update_btn");
            waitUntil(() -> failures.length() > 0);
        } finally {
            // Stops the server even when an assertion fails, which frees the port and its handler
            // thread.
            files.stop(0);
        }
    }
}
