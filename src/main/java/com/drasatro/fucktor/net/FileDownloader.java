/*
 * Downloads files from URLs into the app's internal files directory, resuming partial transfers
 * and reporting to listeners on the main thread. Each URL has one Downloader in map.
 * setStateListener creates it in the not-started state and replays its current state to the new
 * listener. download then submits it to a five-thread pool, or replaces a failed or cancelled one
 * with a fresh Downloader that keeps the old listeners. The worker writes into a .tmp file,
 * renames it when the stream ends, and posts start, progress, completion, failure or cancel to
 * each listener, so download only acts on URLs already registered through setStateListener.
 */
package com.drasatro.fucktor.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloader {

    /**
     * Keyed by the URL string; entries are added by setStateListener and are only ever replaced,
     * by download, never dropped.
     */
    public HashMap<String,Downloader> map = new HashMap<>();
    /**
     * At most five downloads run at once; further submissions wait in the pool's queue.
     */
    public ExecutorService service = Executors.newFixedThreadPool(5);
    public FileUtils fileUtils;
    public Context ctx;
    public Handler looper;

    public FileDownloader( Context ctx) {
        this.ctx = ctx;
        fileUtils = new FileUtils(this.ctx);
        // Handler on the main looper, so every listener callback in this class runs on the UI
        // thread instead of a pool thread.
        looper = new Handler(Looper.getMainLooper());
    }

    /**
     * Pairs a URL with the listener to attach; passing the same Holder to removeStateListener
     * detaches that listener by reference.
     */
    public static class Holder{
        public String url ;
        public DownloadListener listener = null;
    }

    public interface DownloadListener{
        void onBeforeStart();
        void onStart();
        void onProgress(long len,long downloaded);
        void onComplete();
        void onFailed();
        void onCancelled();
    }

    /**
     * Work for one URL, run on the pool; setStateListener reads state, total and ready from the
     * calling thread to replay progress.
     */
    public class Downloader extends Thread{


        public static final int STATE_NOT_STARTED = 0;
        public static final int STATE_RUNNING = 1;
        public static final int STATE_FAILED = 2;
        public static final int STATE_COMPLETE = 3;
        public static final int STATE_CANCELLED = 4;

        public File file;
        public String url;
        public List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
        public boolean isCancelled = false;
        /**
         * Goes from NOT_STARTED to RUNNING, then to exactly one of COMPLETE, FAILED or CANCELLED;
         * download uses it to decide whether to submit, rebuild or ignore.
         */
        public int state = STATE_NOT_STARTED;
        /**
         * Expected size of the whole file in bytes, counting what is already in the .tmp file;
         * ready counts bytes on disk plus bytes written since.
         */
        public int total = 0;
        public int ready = 0;

        public Downloader(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            InputStream input = null;
            FileOutputStream output = null;
            try {
                state = STATE_RUNNING;
                URL url = new URL(this.url);
                // The finished file name comes from the last path segment of the URL; if that file
                // already exists nothing is fetched and listeners just get onComplete.
                file = new File(FileUtils.getBasePath()+ "/" + FileUtils.getFileName(url.toExternalForm()));
                if (file.exists()){
                    if(listeners.size() > 0){
                        for (DownloadListener listener:listeners) {
                            looper.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onComplete();
                                }
                            });
                        }
                    }
                    state = STATE_COMPLETE;
                    return;
                }
                // partial downloads are kept in a .tmp file and resumed from its length
                file = new File(FileUtils.getBasePath()+ "/" + FileUtils.getFileName(url.toExternalForm()) + ".tmp");
                long len = 0;
                if (file.exists()){
                    Log.e("file",file.length()+"kb");
                    // The .tmp length becomes the first byte requested in the Range header.
                    len = file.length();
                }else{
                    Log.d("file","no existing");
                    file.createNewFile();
                }
                if(listeners.size() > 0){
                    for (DownloadListener listener:listeners) {
                        looper.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onStart();
                            }
                        });
                    }
                    state = STATE_RUNNING;
                }
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Asks for the bytes from len to the end; for a new file len is 0, so the whole
                // body is requested.
                connection.setRequestProperty("Range","bytes="+len+"-");
                input = new BufferedInputStream(connection.getInputStream(),8*1024);
                // The content length here covers only the remaining part, so adding len gives the
                // full size; e.g. 1000 bytes on disk and a 4000-byte response give total 5000.
                // Lengths beyond the int range make parseInt throw, which ends in the failure
                // path.
                total =  connection.getContentLength() + Integer.parseInt(len+"");
                byte bytes[] = new byte[8*1024];
                int d = 0;
                // Opened in append mode so new bytes follow the partial data already in the .tmp
                // file.
                output = new FileOutputStream(file,true);
                // ready starts at the resumed length, so progress continues from where the earlier
                // attempt stopped.
                Log.e("length",""+(ready = Integer.parseInt(len+"") ));
                int flushCounter = 0;
                while ((d = input.read(bytes)) != -1){
                    // The flag is checked after a chunk arrives but before it is written, so that
                    // chunk is dropped; the .tmp file keeps everything written earlier for a later
                    // resume.
                    if(isCancelled){
                        state = STATE_CANCELLED;
                        input.close();
                        output.flush();
                        output.close();
                        if (listeners.size() > 0) {
                            for (DownloadListener listener : listeners) {
                                looper.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onCancelled();
                                    }
                                });
                            }
                        }
                        return;
                    }
                    if (++flushCounter == 10) {
                        output.flush();
                        flushCounter = 0;
                    }
                    ready += d;
                    output.write(bytes,0,d);
                    if(listeners.size() > 0){
                        for (DownloadListener listener:listeners) {
                            looper.post(new Runnable() {
                                @Override
                                public void run() {
                                    // total and ready are read when the runnable runs on the main
                                    // thread, not when it is posted, so a listener may see a later
                                    // count than the chunk that caused the post.
                                    listener.onProgress(total,ready);
                                }
                            });
                        }
                    }
                }
                input.close();
                output.flush();
                output.close();
                // The .tmp file is renamed to the final name only after the stream ends, and that
                // final name is what isFileReady and the early-exit check look for.
                file.renameTo(new File(FileUtils.getBasePath()+ "/" + FileUtils.getFileName(url.toExternalForm())));
                if(listeners.size() > 0){
                    for (DownloadListener listener:listeners) {
                        looper.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onComplete();
                            }
                        });
                    }
                }
                state = STATE_COMPLETE;

            }catch (Exception e){
                e.printStackTrace();
                try {
                    // Closes whatever was opened before the failure; errors while closing are
                    // ignored so listeners still hear onFailed.
                    if (input != null) input.close();
                    if (output != null) output.close();
                } catch (Exception ignored) {
                }
                Log.d("file error",file == null ? "null" : file.getAbsolutePath());
                if(listeners.size() > 0){
                    for (DownloadListener listener:listeners) {
                        looper.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailed();
                            }
                        });
                    }
                }
                state = STATE_FAILED;
            }
        }

        public void cancel(){
            // Only sets a flag; run notices it inside the read loop after the next chunk arrives,
            // so the connection is still opened first.
            isCancelled = true;
        }


    }

    /**
     * Registers holder.listener with the Downloader for holder.url, creating one in the
     * not-started state if none exists. Before adding the listener, it posts one callback that
     * matches the current state so a late listener catches up. The entry is created even when the
     * listener is null.
     */
    public void setStateListener(final Holder holder){
        Downloader downloader = map.get(holder.url);
        if (downloader == null){
            downloader = new Downloader(holder.url);
            map.put(holder.url,downloader);
        }
        // Snapshots taken now, so the replayed onProgress reports the count at registration time.
        final int total = downloader.total;
        final int ready = downloader.ready;
        if (holder.listener == null) return;
        switch (downloader.state){
            case Downloader.STATE_NOT_STARTED :
                looper.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.listener.onBeforeStart();
                    }
                });
                break;
            case Downloader.STATE_RUNNING :
                looper.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.listener.onStart();
                    }
                });
                looper.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.listener.onProgress(total,ready);
                    }
                });
                break;
            case Downloader.STATE_FAILED :
                looper.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.listener.onFailed();
                    }
                });
                break;
            case Downloader.STATE_COMPLETE:
                looper.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.listener.onComplete();
                    }
                });
                break;
            case Downloader.STATE_CANCELLED:
                looper.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.listener.onCancelled();
                    }
                });
                break;
        }
        // Added only after the replay is posted, and the main looper runs posts in order, so the
        // replay reaches this listener before any live event.
        downloader.listeners.add(holder.listener);
    }

    public void removeStateListener(Holder holder){
        Downloader downloader = map.get(holder.url);
        if (downloader == null) return;
        // Matches by reference, so an equal but distinct listener object stays registered; only
        // the first match is removed.
        for (int i = 0; i < downloader.listeners.size(); i++) {
            if(downloader.listeners.get(i) == holder.listener){
                downloader.listeners.remove(holder.listener);
                Log.e("removed","removed");
                break;
            }
        }
    }

    /**
     * Does nothing for an unregistered URL or for a running or completed download.
     */
    public void download(String url){
        Downloader downloader = map.get(url);
        if(downloader != null){
            switch (downloader.state){
                case Downloader.STATE_NOT_STARTED:
                    service.submit(downloader);
                    break;
                case Downloader.STATE_CANCELLED:
                case Downloader.STATE_FAILED:
                    // A fresh Downloader starts with a cleared cancel flag and state; copying the
                    // listeners keeps current subscribers attached, and the new run resumes from
                    // the .tmp file left behind.
                    Downloader d1 = new Downloader(url);
                    d1.listeners.addAll(downloader.listeners);
                    map.remove(url);
                    map.put(url,d1);
                    service.submit(d1);
                    break;
            }
        }
    }

    public void cancel(String url){
        Downloader downloader = map.get(url);
        if (downloader == null) return;
        downloader.cancel();
    }

    public boolean isFileReady(String url){
        // Checks only the final name, so a download that has just its .tmp file reports false.
        String fileName = FileUtils.getFileName(url);
        File file = new File(FileUtils.getBasePath() + "/" + fileName);
        return file.exists();
    }
}
