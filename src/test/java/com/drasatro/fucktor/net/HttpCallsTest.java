/*
 * Robolectric tests of Getter, Http, GetterQueue and HttpRequestQueue against Loopback. Each
 * callback is recorded in got, and Host.runUntil waits for the asynchronous replies. The queue
 * tests check that requests are shared by key or URL, using Loopback.hits to count what really
 * reached the server. Three tests freeze the worker inside a header hook with holdInHeader and
 * whileWorkerSetsHeaders, so a listener can be added, or a request cancelled, while the request is
 * under way. The latches inHeader and goOn pass control between the worker and the test thread.
 */
package com.drasatro.fucktor.net;

import com.solnelor.BinaryBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ir.tortezo.app.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Getter with each listener kind, Http, GetterQueue and HttpRequestQueue against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class HttpCallsTest {

    private final List<Object> got = new ArrayList<>();
    private final CountDownLatch inHeader = new CountDownLatch(1);
    private final CountDownLatch goOn = new CountDownLatch(1);

    /** On the worker: tells the test it is setting headers, then waits for the test's step. */
    private void holdInHeader() {
        // Called from onSetHeader on the worker thread. If the test never releases it, the wait
        // ends after 10 seconds and the request goes on.
        inHeader.countDown();
        try {
            goOn.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs step on the main thread while the worker is held in its loop over the header hooks. */
    private void whileWorkerSetsHeaders(Runnable step) throws InterruptedException {
        // Fails the test if no worker has reached a header hook within 10 seconds.
        assertTrue(inHeader.await(10, TimeUnit.SECONDS));
        step.run();
        goOn.countDown();
    }

    private HttpRequestQueue.HttpRequestListener requestListener(final String name) {
        return new HttpRequestQueue.HttpRequestListener() {
            public void onStart() { }
            public void onCancelled() { got.add(name + " cancelled"); }
            public Object onResponse(String data) { return data; }
            public void onReadyData(Object data) { got.add(name + " " + data); }
            public void onFailed() { got.add(name + " failed"); }
            // Only listener "1", registered before the request starts, holds the worker.
            public void onSetHeader(HttpURLConnection con) { if (name.equals("1")) holdInHeader(); }
            public void onGetHeader(HttpURLConnection con) { }
        };
    }

    @Before
    public void setUp() { Host.newProcess(); }

    @Test
    public void getterHandsEachListenerKindItsReply() throws Exception {
        new Getter(Loopback.url("/bin"), new HttpBinaryListener() {
            // Loopback's /bin map holds "ok" under key 61, so this records "ok".
            public void onComplete(BinaryBase b) { got.add(b.map().getString((byte) 61)); }
        }).get();
        new Getter(Loopback.url("/json"), new HttpJsonListener() {
            public void onComplete(JSONObject json) { got.add(json.optJSONArray("a").length()); }
        }).get();
        new Getter(Loopback.url("/text"), new HttpStringListener() {
            public void onComplete(String s) { got.add(s); }
        }).get();
        final String echo = Loopback.url("/echo");
        // With a null URL, the Getter takes it from onGetUrl. Turning on output and giving post
        // data makes HttpURLConnection send a POST, which /echo answers with "POST hi".
        new Getter(null, new HttpListener() {
            public String onGetUrl() { return echo; }
            public void onSetHeader(HttpURLConnection con) throws Exception { con.setDoOutput(true); }
            public byte[] onPostData() { return "hi".getBytes(); }
            public void onComplete(byte[] data) { got.add(new String(data)); }
        }).get();
        Host.runUntil(() -> got.size() == 4);
        // containsAll is used because the four requests finish in no fixed order.
        assertTrue(got.containsAll(Arrays.asList("ok", 2, "a\nb", "POST hi")));
    }

    @Test
    public void getterTellsAnHttpErrorWithItsCodeAndBody() throws Exception {
        new Getter(Loopback.url("/missing"), new HttpListener() {
            public void onComplete(byte[] data) { got.add("complete"); }

            public void onError(int code, InputStream err) {
                try {
                    got.add(code + " " + new String(err.readAllBytes()));
                } catch (Exception e) {
                    got.add(e);
                }
            }
        }).get();
        Host.runUntil(() -> got.size() == 1);
        // A short wait, so an onComplete arriving after the error would still show up in got.
        Host.idle(100);
        assertEquals(Arrays.asList("404 gone"), got);
    }

    @Test
    public void httpReadsTextAndStopsWhenTheCheckFails() throws Exception {
        // One request whose check passes and one whose check fails.
        for (final boolean check : new boolean[]{true, false}) {
            final String url = Loopback.url("/text?" + check);
            new Http(new Http.HttpListener() {
                public String onGetUrl() { return url; }
                public boolean onCheck() { return check; }
                public Object onReceiveData(String data) { return data + "!"; }
                public void onDataReady(Object obj) { got.add(obj); }
                public void onError(Exception error) { got.add("error"); }
            }).get();
        }
        Host.runUntil(() -> got.size() == 2);
        // "ab!" shows that Http drops the line break of "a\nb" before onReceiveData. The failed
        // check gives "error" without any request, as the zero hit count shows.
        assertTrue(got.containsAll(Arrays.asList("ab!", "error")));
        assertEquals(0, Loopback.hits("/text?false"));
    }

    @Test
    public void getterQueueRunsOneGetterPerKeyAndUploads() throws Exception {
        GetterQueue queue = GetterQueue.getInstance();
        String url = Loopback.url("/echo");
        GetterQueue.Getter getter = queue.getGetter(url, "upload");
        // Asking again for the same key gives the same Getter, so only one runs per key.
        assertSame(getter, queue.getGetter(url, "upload"));
        getter.setDataToUpload(new ByteArrayInputStream("up".getBytes()));
        queue.addListener("upload", new GetterQueue.GetterListener() {
            public Object onDataReady(byte[] data, Object previous) { return new String(data); }
            public void onUploaded(int length) { got.add(length); }
            public void onComplete(Object obj) { got.add(obj); }
        });
        getter.get();
        // The Getter leaves the queue once it ends, so this waits for both that and the reply.
        Host.runUntil(() -> queue.hasGetter("upload") == null && got.contains("POST up"));
        Host.idle(100);
        // The two uploaded bytes are reported before the reply completes, and the reply arrives
        // only once.
        assertEquals(Arrays.asList(2, "POST up"), got.subList(got.size() - 2, got.size()));
        assertEquals(1, Collections.frequency(got, "POST up"));
    }

    @Test
    public void getterQueueTellsAFailure() throws Exception {
        GetterQueue queue = GetterQueue.getInstance();
        queue.addListenerAndCreate(Loopback.url("/missing"), new GetterQueue.GetterListener() {
            public void onError(Exception e, InputStream in) { got.add("error"); }
            public void onComplete(Object obj) { got.add("complete"); }
        });
        // addListenerAndCreate keys the Getter by its URL, so the one-argument getGetter finds it.
        queue.getGetter(Loopback.url("/missing")).get();
        Host.runUntil(() -> got.contains("error"));
        assertTrue(!got.contains("complete"));
    }

    @Test
    public void httpRequestQueueMakesOneRequestForAllListenersOfAUrl() throws Exception {
        HttpRequestQueue queue = HttpRequestQueue.getInstance();
        String url = Loopback.url("/json?queue");
        String missing = Loopback.url("/missing?queue");
        for (String u : new String[]{url, url, missing}) {
            queue.addHttpRequestListener(u, new HttpRequestQueue.HttpRequestListener() {
                public void onStart() { }
                public void onCancelled() { }
                public Object onResponse(String data) { return data; }
                public void onReadyData(Object data) { got.add(data); }
                public void onFailed() { got.add("failed"); }
                public void onSetHeader(HttpURLConnection con) { }
                public void onGetHeader(HttpURLConnection con) { }
            });
        }
        queue.get(url);
        queue.get(missing);
        Host.runUntil(() -> got.size() == 3);
        // Both listeners of the JSON URL get the body from a single request, as the hit count
        // shows.
        assertEquals(2, Collections.frequency(got, "{\"a\":[1,2]}"));
        assertTrue(got.contains("failed"));
        assertEquals(1, Loopback.hits("/json?queue"));
    }

    @Test
    public void getterQueueTakesAListenerAddedWhileTheWorkerSetsHeaders() throws Exception {
        GetterQueue queue = GetterQueue.getInstance();
        String url = Loopback.url("/text?joined");
        queue.addListenerAndCreate(url, new GetterQueue.GetterListener() {
            public void onSetHeader(HttpURLConnection con) { holdInHeader(); }
            public Object onDataReady(byte[] data, Object previous) { return new String(data); }
            public void onComplete(Object obj) { got.add(obj); }
            public void onError(Exception e, InputStream in) { got.add("error"); }
        });
        queue.getGetter(url).get();
        whileWorkerSetsHeaders(() -> queue.addListener(url, new GetterQueue.GetterListener() {
            // Returns previous, the value the first listener's onDataReady built, so both
            // listeners complete with "a\nb".
            public Object onDataReady(byte[] data, Object previous) { return previous; }
            public void onComplete(Object obj) { got.add(obj); }
            public void onError(Exception e, InputStream in) { got.add("error"); }
        }));
        Host.runUntil(() -> got.size() == 2);
        assertEquals(Arrays.asList("a\nb", "a\nb"), got);
    }

    @Test
    public void httpRequestQueueTakesAListenerAddedWhileTheRequestRunsAndKeepsLineBreaks() throws Exception {
        HttpRequestQueue queue = HttpRequestQueue.getInstance();
        String url = Loopback.url("/text?queue");
        queue.addHttpRequestListener(url, requestListener("1"));
        queue.get(url);
        whileWorkerSetsHeaders(() -> queue.addHttpRequestListener(url, requestListener("2")));
        Host.runUntil(() -> got.size() == 2);
        // Unlike Http, the queue keeps the line break in "a\nb".
        assertTrue(got.containsAll(Arrays.asList("1 a\nb", "2 a\nb")));
    }

    @Test
    public void httpRequestQueueKeepsARequestRegisteredAfterACancel() throws Exception {
        HttpRequestQueue queue = HttpRequestQueue.getInstance();
        String url = Loopback.url("/text?again");
        queue.addHttpRequestListener(url, requestListener("1"));
        queue.get(url);
        whileWorkerSetsHeaders(() -> {
            // The cancel and the new listener both come while listener "1" holds the worker in its
            // header hook.
            queue.cancel(url);
            queue.addHttpRequestListener(url, requestListener("2"));
        });
        // the cancelled request still reads its reply and ends
        Host.runUntil(() -> Loopback.hits("/text?again") == 1);
        // The pause lets the cancelled request end before get is called again, so that get starts
        // a new request for listener "2".
        Thread.sleep(500);
        queue.get(url);
        Host.runUntil(() -> got.contains("2 a\nb"));
        // Listener "1" is told only of the cancel, and listener "2" only of the reply to the new
        // request.
        assertEquals(Arrays.asList("1 cancelled", "2 a\nb"), got);
    }
}
