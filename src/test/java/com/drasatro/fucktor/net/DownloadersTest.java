/*
 * Robolectric tests of FileDownloader and BitmapDownloader that record every listener callback in
 * got, as a string or a Bitmap, and compare the sequence. Host.runUntil drives the main looper
 * until the expected events have been posted. Two tests put holdingHandler into the downloader's
 * looper field so that the worker stops at its first post. whileWorkerPosts then adds a listener
 * or cancels at that exact moment, with the latches posting and goOn handing control between the
 * two threads.
 */
package com.drasatro.fucktor.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ir.tortezo.app.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** FileDownloader (resumable download into a file) and BitmapDownloader (image, memory cache). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadersTest {

    private final List<Object> got = new ArrayList<>();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final CountDownLatch posting = new CountDownLatch(1);
    private final CountDownLatch goOn = new CountDownLatch(1);

    @Before
    public void setUp() {
        Host.newProcess();
        // A static is cleared so no base path carries over from an earlier test.
        FileUtils.basePath = null;
    }

    private FileDownloader.Holder fileHolder(String url) {
        FileDownloader.Holder h = new FileDownloader.Holder();
        h.url = url;
        h.listener = new FileDownloader.DownloadListener() {
            public void onBeforeStart() { got.add("before"); }
            public void onStart() { got.add("start"); }
            // Progress is recorded as "downloaded/length", e.g. "20000/20000" for the whole file.
            public void onProgress(long len, long downloaded) { got.add(downloaded + "/" + len); }
            public void onComplete() { got.add("complete"); }
            public void onFailed() { got.add("failed"); }
            public void onCancelled() { got.add("cancelled"); }
        };
        return h;
    }

    private BitmapDownloader.Holder bitmapHolder(String url) {
        BitmapDownloader.Holder h = new BitmapDownloader.Holder();
        h.url = url;
        h.listener = new BitmapDownloader.DownloadListener() {
            public void onStart() { got.add("start"); }
            public void onComplete(Bitmap bitmap) { got.add(bitmap); }
            public void onUpdate(long total, long currentLength) {
                // Only progress with a known total is recorded.
                if (total > 0) got.add(currentLength + "/" + total);
            }
            public void onFail() { got.add("fail"); }
            public void onCancelled() { got.add("cancelled"); }
        };
        return h;
    }

    /** A main-looper handler that holds a worker's first post until whileWorkerPosts has run its step. */
    private Handler holdingHandler() {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                // A thread without a looper is the worker, and the count check holds only its
                // first post; later posts and posts from the main thread go straight through.
                if (Looper.myLooper() == null && posting.getCount() > 0) {
                    posting.countDown();
                    try {
                        // The wait gives up after 10 seconds and the post goes on, so a missing
                        // release cannot hang the worker.
                        goOn.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                return super.sendMessageAtTime(msg, uptimeMillis);
            }
        };
    }

    /** Runs step on the main thread while the worker is held inside its loop over the listeners. */
    private void whileWorkerPosts(Runnable step) throws InterruptedException {
        // Fails the test if the worker has not reached its first post within 10 seconds.
        assertTrue(posting.await(10, TimeUnit.SECONDS));
        step.run();
        goOn.countDown();
    }

    @Test
    public void fileDownloaderResumesAPartialFile() throws Exception {
        FileDownloader downloader = new FileDownloader(ctx);
        String url = Loopback.url("/file");
        // The first 5000 of the 20000 bytes already sit in file.tmp, so the request asks only for
        // the rest.
        Files.write(new File(ctx.getFilesDir(), "file.tmp").toPath(), Arrays.copyOf(Loopback.FILE, 5000));
        downloader.setStateListener(fileHolder(url));
        downloader.download(url);
        Host.runUntil(() -> got.contains("complete"));
        assertEquals("bytes=5000-", Loopback.lastRange);
        assertArrayEquals(Loopback.FILE, Files.readAllBytes(new File(ctx.getFilesDir(), "file").toPath()));
        assertTrue(downloader.isFileReady(url));
        assertEquals(Arrays.asList("before", "start"), got.subList(0, 2));
        // The next-to-last event is the full progress, 20000 of 20000 bytes.
        assertEquals("20000/20000", got.get(got.size() - 2));
    }

    @Test
    public void fileDownloaderTellsAFailureAndTriesAgain() throws Exception {
        FileDownloader downloader = new FileDownloader(ctx);
        String url = Loopback.url("/missing");
        downloader.setStateListener(fileHolder(url));
        downloader.download(url);
        Host.runUntil(() -> got.contains("failed"));
        // A second download of a URL that failed runs again and fails again, rather than being
        // ignored.
        downloader.download(url);
        Host.runUntil(() -> Collections.frequency(got, "failed") == 2);
        assertFalse(downloader.isFileReady(url));
        assertFalse(got.contains("complete"));
    }

    @Test
    public void bitmapDownloaderDecodesCachesAndTellsLaterListeners() {
        Host.server("start");
        String url = Config.image("post.png");
        BitmapDownloader downloader = BitmapDownloader.getInstance(ctx);
        downloader.setStateListener(bitmapHolder(url));
        downloader.download(url);
        Host.runUntil(() -> got.size() == 2);
        Bitmap bitmap = (Bitmap) got.get(1);
        // A size of 2 means "start" and then the decoded bitmap, with no progress recorded in
        // between.
        assertEquals(Arrays.asList(64, 64), Arrays.asList(bitmap.getWidth(), bitmap.getHeight()));
        assertSame(bitmap, downloader.memoryCache.get(url));
        downloader.setStateListener(bitmapHolder(url));
        downloader.download(url);
        // The second request adds exactly one event, the same Bitmap object, with no "start", so
        // it is answered from memoryCache.
        Host.runUntil(() -> got.size() == 3);
        assertSame(bitmap, got.get(2));
    }

    @Test
    public void bitmapDownloaderTellsAFailureOnce() {
        Host.server("start");
        String url = Config.image("none.png");
        BitmapDownloader downloader = BitmapDownloader.getInstance(ctx);
        downloader.setStateListener(bitmapHolder(url));
        downloader.download(url);
        Host.runUntil(() -> got.contains("fail"));
        Host.idle(200);
        // The pause lets any late callback arrive, so the list proves a single "fail" and no
        // retry.
        assertEquals(Arrays.asList("start", "fail"), got);
    }

    @Test
    public void fileDownloaderTakesAListenerAddedDuringTheDownload() throws Exception {
        FileDownloader downloader = new FileDownloader(ctx);
        downloader.looper = holdingHandler();
        // "?joined" gives the URL its own hit count, while Loopback still serves /file.
        String url = Loopback.url("/file?joined");
        downloader.setStateListener(fileHolder(url));
        downloader.download(url);
        // The second holder joins while the worker is posting its first event. The test waits for
        // a "complete" for each holder, or stops at the first "failed".
        whileWorkerPosts(() -> downloader.setStateListener(fileHolder(url)));
        Host.runUntil(() -> Collections.frequency(got, "complete") == 2 || got.contains("failed"));
        assertFalse(got.contains("failed"));
    }

    /** A listener added and a cancel, both while the worker tells the listeners of its start. */
    @Test
    public void bitmapDownloaderTellsEveryListenerOfACancel() throws Exception {
        Host.server("start");
        String url = Config.image("post.png");
        BitmapDownloader downloader = BitmapDownloader.getInstance(ctx);
        downloader.looper = holdingHandler();
        downloader.setStateListener(bitmapHolder(url));
        downloader.download(url);
        whileWorkerPosts(() -> {
            downloader.setStateListener(bitmapHolder(url));
            // The cancel comes right after the second listener joins, and both listeners must be
            // told "cancelled".
            downloader.cancel(url);
        });
        Host.runUntil(() -> Collections.frequency(got, "cancelled") == 2);
    }

    @Test
    public void bitmapDownloaderTellsTheProgressOfASlowDownload() throws Exception {
        String url = Loopback.url("/slow");
        BitmapDownloader downloader = BitmapDownloader.getInstance(ctx);
        downloader.setStateListener(bitmapHolder(url));
        downloader.setStateListener(bitmapHolder(url));
        downloader.download(url);
        // Two listeners are set on one URL, so each event is told twice; this waits until both
        // have been told "fail".
        Host.runUntil(() -> got.indexOf("fail") != got.lastIndexOf("fail"));
        assertEquals(Arrays.asList("start", "start"), got.subList(0, 2));
        assertTrue(got.get(2).toString().endsWith("/20000"));
        // The pause in the middle of /slow lets the first half arrive as progress, and both
        // listeners are told the same value.
        assertEquals(got.get(2), got.get(3));
    }
}
