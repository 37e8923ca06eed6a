package com.pelveno.rp.updateversion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The update download, as the game calls it, against an HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {

    /**
     * Number of 4096-byte blocks in one megabyte: 1048576 / 4096 = 256, so freeMb * MB_BLOCKS
     * registers exactly freeMb megabytes.
     */
    private static final int MB_BLOCKS = 1024 * 1024 / 4096;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in serve() from a fixed seed of 7, so every run serves the same 5000 bytes that the
     * saved file is compared against.
     */
    private final byte[] body = new byte[5000];
    /**
     * Counts every request the server receives, 404s included; the low-space test needs it to stay
     * at 0.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private String base;

    /** Records the callbacks; done counts down on the finish or the failure. */
    private final List<Integer> progress = new CopyOnWriteArrayList<>();
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Count of one, so the first finish or failure releases await(); a later callback would still
     * land in results but is not waited for.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private final UpdateDownload.UpdateDowloadListener listener = new UpdateDownload.UpdateDowloadListener() {
        public void downloading(int bytes) {
            progress.add(bytes);
        }

        // Joins the three finish arguments as "path|url|length" so one assertEquals checks them
        // all.
        public void downloadFinish(String path, String url, long contentLength) {
            results.add(path + "|" + url + "|" + contentLength);
            done.countDown();
        }

        public void downloadFail(String exception) {
            results.add(exception);
            done.countDown();
        }
    };

    @Before
    public void serve() throws Exception {
        new Random(7).nextBytes(body);
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            boolean found = exchange.getRequestURI().getPath().equals("/files/update.apk");
            // Only the exact path gets 200 with a Content-Length of 5000; anything else gets 404
            // with -1, which HttpServer sends with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private UpdateDownload downloader(int freeMb) {
        // Registers a 1000 MB volume with freeMb megabytes free and available; storageQueries
        // shows getSDFreeSize reads back the same figure.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000 * MB_BLOCKS, freeMb * MB_BLOCKS, freeMb * MB_BLOCKS);
        UpdateDownload download = new UpdateDownload(app);
        download.setUpdateDownloadListener(listener);
        return download;
    }

    @Test
    public void downloadSavesFileAndReportsIt() throws Exception {
        String url = base + "/files/update.apk";
        downloader(200).download(url);
        assertTrue(done.await(10, TimeUnit.SECONDS));

        // The update lands at earyhint/update.apk under external storage, and the finish callback
        // reports its absolute path, the URL and 5000.
        File saved = new File(Environment.getExternalStorageDirectory(), "earyhint/update.apk");
        assertEquals(saved.getAbsolutePath() + "|" + url + "|5000", results.get(0));
        assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
        // The last progress report equals the full 5000 bytes.
        assertEquals(Integer.valueOf(5000), progress.get(progress.size() - 1));
        // The content length is also stored in the "path" preferences file under the key "path".
        assertEquals(5000, app.getSharedPreferences("path", Context.MODE_PRIVATE).getLong("path", 0));
    }

    @Test
    public void notFoundReportsStatus() throws Exception {
        downloader(200).download(base + "/files/missing.apk");
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // A non-200 status ends as a failure message carrying the status code, here 404.
        assertEquals("下载时404", results.get(0));
    }

    @Test
    public void networkErrorReportsFailure() throws Exception {
        // With the server stopped nothing listens on the port, so the connection fails and the
        // only callback is the failure "4".
        server.stop(0);
        downloader(200).download(base + "/files/update.apk");
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("[4]", results.toString());
    }

    @Test
    public void lowSpaceFailsWithoutRequest() {
        // 49 MB free fails the space check that 200 MB passes; "11111" is reported before
        // download() returns, and no request reaches the server.
        downloader(49).download(base + "/files/update.apk");
        assertEquals("[11111]", results.toString());
        assertEquals(0, requests.get());
    }

    @Test
    public void storageQueries() {
        downloader(123);
        assertEquals(123, UpdateDownload.getSDFreeSize());
        // existSDCard follows the external storage state: true when mounted, false when removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(UpdateDownload.existSDCard());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(UpdateDownload.existSDCard());
    }
}
