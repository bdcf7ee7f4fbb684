/*
 * Downloads bitmaps by URL, keeping one Download per URL in map. setStateListener creates the
 * entry if needed, replays its current state to the listener and registers it. download() then
 * submits the entry to a six-thread pool. Download.run uses memoryCache if it holds the URL.
 * Otherwise it reads the HTTP body into memory, posts progress at most once a second, decodes the
 * bytes, stores the result in memoryCache and posts onComplete or onFail. Every listener call is
 * posted through looper to the main thread. cancel sets a flag that the read loop checks after
 * each chunk.
 */
package com.drasatro.fucktor.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapDownloader{
    /**
     * Keyed by the URL string; only download() replaces an entry, when it restarts a failed or
     * cancelled one.
     */
    public HashMap<String, Download> map = new HashMap<>();
    public Context context;
    public MemoryCache memoryCache;
    public FileCache fileCache;
    private static BitmapDownloader instance;

    public ExecutorService executor;
    public class Download extends Thread{
        public String url;
        /**
         * Copy-on-write, so removeStateListener can remove a listener while the download thread
         * iterates without a ConcurrentModificationException.
         */
        public List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
        public static final int STATE_NOT_STARTED = 0;
        public static final int STATE_RUNNING = 1;
        public static final int STATE_FAILED = 2;
        public static final int STATE_COMPLETE = 3;
        public static final int STATE_CANCELLED = 4;

        public Bitmap bit;
        public boolean isCancelled = false;

        public int state = STATE_NOT_STARTED;

        public int totalLength = 0;
        /**
         * 12 KiB, or 12288 bytes, used both as the stream buffer and as the read chunk.
         */
        public int bufferSize = 1024*12;
        public int readyLength = 0;
        /**
         * Time of the last progress post; the 1000 ms check in the read loop measures from it.
         */
        public long lastUpdated = 0;
        public Download(String url){
            this.url = url;
        }
        @Override
        public void run() {
            super.run();
            // Setting lastUpdated at start means the first onUpdate comes at least one second
            // after onStart.
            if (listeners.size() > 0) {
                for (final DownloadListener listener : listeners) {
                    looper.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStart();
                            if (isInterrupted())
                                listener.onCancelled();
                        }
                    });
                    lastUpdated = System.currentTimeMillis();
                }
            }
            state = STATE_RUNNING;
            // A memoryCache hit skips the network and goes straight to completion.
            bit = memoryCache.get(url);
            if(bit==null) {
                int contentLength = 0;
                Bitmap bitmap = null;
                try {
                    URL url = new URL(this.url);
                    Log.d("BitmapDownloader$url", "" + this.url);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    // HttpURLConnection gives -1 when the length is unknown, so listeners may
                    // receive a total of -1.
                    contentLength = connection.getContentLength();
                    totalLength = contentLength;
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(connection.getInputStream(), bufferSize);
                    byte buff[] = new byte[bufferSize];
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int readBytes;
                    while ((readBytes = bufferedInputStream.read(buff)) != -1) {
                        readyLength += readBytes;
                        baos.write(buff, 0, readBytes);
                        // With the last post at t=0, reads at t=900 post nothing; the first read
                        // at or after t=1000 posts onUpdate to every listener.
                        if (listeners.size() > 0 && System.currentTimeMillis() - lastUpdated >= 1000 && !isInterrupted()) {
                            for (final DownloadListener listener : listeners) {
                                looper.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onUpdate(totalLength, readyLength);
                                        if (isInterrupted())
                                            listener.onCancelled();
                                    }
                                });
                            }
                            lastUpdated = System.currentTimeMillis();
                        }
                        // Cancelling returns here before decoding, caching or the final callbacks,
                        // so listeners get only onCancelled.
                        if (isCancelled()) {
                            state = STATE_CANCELLED;
                            for (final DownloadListener listener : listeners) {
                                looper.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onCancelled();
                                    }
                                });
                            }
                            return;
                        }
                    }
                    bufferedInputStream.close();
                    baos.flush();
                    baos.close();
                    byte[] raw = baos.toByteArray();
                    // decodeByteArray returns null for bytes it cannot decode, which then counts
                    // as a failure.
                    bitmap = BitmapFactory.decodeByteArray(raw, 0, raw.length);
                } catch (Exception e) {
                    // the listeners hear onFail below, as bit stays null
                    e.printStackTrace();
                }
                memoryCache.put(url, bitmap);
                bit = bitmap;
            }
            // Whether or not the cache was hit, the final state depends only on whether a bitmap
            // is present.
            if(bit==null)
                state = STATE_FAILED;
            else
                state = STATE_COMPLETE;
            if(listeners.size()>0){
                for(final DownloadListener listener : listeners)
                    looper.post(new Runnable() {
                        @Override
                        public void run() {
                            if(bit==null)
                                listener.onFail();
                            else
                                listener.onComplete(bit);
                        }
                    });
            }
        }
        public boolean isCancelled(){
            return isCancelled;
        }
        public void cancel(){
            isCancelled = true;
        }
    }
    /**
     * Six pool threads allow at most six downloads to run at once. The handler is bound to the
     * context's main looper, so every callback runs on the UI thread.
     */
    public BitmapDownloader(Context context){
        this.context = context;
        memoryCache = new MemoryCache();
        fileCache = new FileCache();
        executor = Executors.newFixedThreadPool(6);
        looper = new Handler(this.context.getMainLooper());
    }
    /**
     * All callbacks arrive on the main thread; onUpdate gets the content length (possibly -1) and
     * the bytes read so far.
     */
    public interface DownloadListener{
        public void onStart();
        public void onComplete(Bitmap bitmap);
        public void onUpdate(long total, long currentLength);
        public void onFail();
        public void onCancelled();
    }
    /**
     * Creates a Download in NOT_STARTED if the URL has none but does not start it; download(url)
     * must follow. Progress and bitmap are copied before posting, so the replayed callback
     * reflects the state at this call.
     */
    public void setStateListener(final Holder holder){
        Download download = map.get(holder.url);
        if(download==null) {
            download = new Download(holder.url);
            map.put(holder.url, download);
        }
        final int total = download.totalLength;
        final int ready = download.readyLength;
        final Bitmap bit = download.bit;
        // The entry is still created when there is no listener, so a later download(url) can start
        // it.
        if(holder.listener==null)
            return;
        switch (download.state){
            case Download.STATE_NOT_STARTED:
                looper.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.listener.onUpdate(0, 0);
                    }
                });
            break;
            case Download.STATE_RUNNING:
                looper.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.listener.onUpdate(total, ready);
                    }
                });
            break;
            case Download.STATE_FAILED:
                looper.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.listener.onFail();
                    }
                });
            break;
            case Download.STATE_COMPLETE:
                looper.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.listener.onComplete(bit);
                    }
                });
                break;
            case Download.STATE_CANCELLED:
                looper.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.listener.onCancelled();
                    }
                });
            break;
        }
        // Registering after the replay means later events from run() also reach this listener.
        download.listeners.add(holder.listener);
    }
    /**
     * Pairs a URL with a listener; removeStateListener uses both to find the listener again.
     */
    public static class Holder{
        public DownloadListener listener;
        public String url;
    }
    public Handler looper;
    /**
     * Matches the listener by reference and removes only the first match; an unknown URL does
     * nothing.
     */
    public void removeStateListener(Holder holder){
        Download download = map.get(holder.url);
        if(download==null)
            return;
        for(DownloadListener listener : download.listeners)
            if(listener==holder.listener){
                download.listeners.remove(holder.listener);
                Log.e("removed", "removed");
                break;
            }
    }
    /**
     * Only sets the flag; the read loop checks it after each chunk, so a memoryCache hit still
     * completes.
     */
    public void cancel(String url){
        Download download = map.get(url);
        if(download == null)
            return;
        download.cancel();
    }
    /**
     * Acts only on URLs already registered through setStateListener. RUNNING and COMPLETE entries
     * are left as they are, so repeat calls during or after a download do nothing.
     */
    public void download(String url){
        Download download = map.get(url);
        if(download != null) {
            switch (download.state){
                case Download.STATE_NOT_STARTED:
                    executor.submit(download);
                break;
                case Download.STATE_FAILED:
                case Download.STATE_CANCELLED:
                    // Restart with a fresh download that keeps the listeners
                    Download nDownload = new Download(url);
                    nDownload.listeners.addAll(download.listeners);
                    map.remove(url);
                    map.put(url, nDownload);
                    executor.submit(nDownload);
                break;
            }
        }
    }
    /**
     * The context is used only on first creation; later calls return the same instance.
     */
    public static BitmapDownloader getInstance(Context context){
        if(instance == null)
            instance = new BitmapDownloader(context);
        return instance;
    }
}
