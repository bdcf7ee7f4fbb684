/*
 * Shares in-flight HTTP requests by key so several listeners can observe one request, with at most
 * five running at once on a fixed pool. getGetter returns the pooled Getter for a key or creates
 * one bound to this queue. Listeners attach to it, and get() submits it once. The worker moves
 * through connecting, optional uploading, running and a final state, broadcasting each change
 * through the app's main looper. At the end it removes itself from the map, so the next request
 * for that key starts fresh.
 */
package com.drasatro.fucktor.net;

import android.util.Log;

import ir.tortezo.app.tortezo.App;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GetterQueue {

    /**
     * Created lazily on the first getInstance; the second null check inside the lock keeps two
     * racing threads from each building one.
     */
    private static GetterQueue instance ;

    static public GetterQueue getInstance(){
        if (instance == null){
            synchronized (GetterQueue.class){
                if (instance == null){
                    instance = new GetterQueue();
                }
            }
        }
        return instance ;
    }

    public static final String TAG = "GetterQueue";
    public static final int THREADS_POOL = 5;
    /**
     * Maps keys to Getters; each Getter removes its own entry when its run ends.
     */
    public ConcurrentHashMap<String,Getter> getters = new ConcurrentHashMap<>();
    public Executor executor = Executors.newFixedThreadPool(THREADS_POOL);
    /**
     * Every hook has an empty default, so subclasses override only what they need; onDataReady and
     * onSetHeader run on the worker thread, the rest on the main thread.
     */
    public abstract static class GetterListener{
        public void onUploaded(int length){}

        public void onError(Exception error,InputStream inputStream){}

        public void onComplete(Object obj){}

        public void onCancelled(){}

        public void onBefore(){}

        public void onDefault(){}

        public void onFinished(){}

        /**
         * Called in listener order; receives the previous listener's return value, and its own
         * return is passed on.
         */
        public Object onDataReady(byte[] byteInput,Object nthElement){ return null; }

        public void onSetHeader(HttpURLConnection connection){}

        private Getter getter;

        /**
         * Set by Getter.addListener so a callback can reach the Getter it observes.
         */
        void setGetter(Getter getter){
            this.getter = getter;
        }

        public Getter getGetter(){
            return getter ;
        }

    }

    public static final class Getter  extends Thread {
        public static final String TAG = "Getter";

        public static final int BUFFER_SIZE = 8*1024;
        public static final int STATUS_NOT_STARTED = 0;
        public static final int STATUS_CONNECTING = 1;
        public static final int STATUS_UPLOADING = 2;
        public static final int STATUS_RUNNING = 3;
        public static final int STATUS_CANCELLED = 4;
        public static final int STATUS_FAILED = 5;
        public static final int STATUS_FINISHED = 6;

        private GetterQueue queue = null;

        void setGetterQueue(GetterQueue queue){
            this.queue = queue;
        }


        private CopyOnWriteArrayList<GetterListener> listeners = new CopyOnWriteArrayList<>();
        private String url = null ;

        private String key = null;

        private int uploadedBytes  =0 ;

        private int status = 0;

        public Getter setRemoveSelfOnFinish(boolean removeSelfOnFinish) {
            this.removeSelfOnFinish = removeSelfOnFinish;
            return this;
        }

        private boolean removeSelfOnFinish = true;

        private Exception err = null;

        private Object result = null;

        private boolean isCancelled = false;
        private boolean isAddedToQueue = false;

        public Getter(){

        }

        public int getStatus() {
            return status;
        }

        private void setStatus(int status) {
            this.status = status;
        }

        /**
         * The posted broadcast carries the status set here, so each transition is heard once.
         */
        public void setAndBroadcastStatus(int status){
            this.status = status;
            broadCastAll();
        }

        /**
         * Uses the URL as both the fetch address and the pool key.
         */
        public Getter(String kUrl){
            this.key = kUrl;
            this.url = kUrl;
        }

        /**
         * Fetches url but is pooled under kUrl, so distinct keys can share one address.
         */
        public Getter(String url, String kUrl){
            this.url = url;
            this.key = kUrl;
        }

        @Override
        public void run() {

            // every path, cancelled ones included, ends by removing this getter from the queue
            request:
            try {
                Log.d(TAG,"getter connecting");
                setAndBroadcastStatus(STATUS_CONNECTING);
                // A malformed URL throws here and ends in the failed state.
                URL curUrl = new URL(getUrl());
                // Cancellation is checked before connecting, per uploaded chunk, before reading
                // and per downloaded chunk; each exit leaves the try block through the label.
                if(isCancelled){
                    Log.d(TAG,"getter isCancelled");
                    setAndBroadcastStatus(STATUS_CANCELLED);
                    break request;
                }
                HttpURLConnection conn = (HttpURLConnection) curUrl.openConnection();
                for (GetterListener listener : listeners) {
                    listener.onSetHeader(conn);
                }
                // A body turns the request into a POST; without one the connection keeps its
                // default method.
                if (dataToUpload != null){
                    Log.d(TAG,"getter uploading data");
                    uploadedBytes = 0;
                    setAndBroadcastStatus(STATUS_UPLOADING);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    byte[] b = new byte[BUFFER_SIZE];
                    int d = 0 ;
                    long lastBroadCast = 0;
                    while ((d = dataToUpload.read(b)) > 0){
                        if(isCancelled){
                            Log.d(TAG,"getter is cancelled");
                            setAndBroadcastStatus(STATUS_CANCELLED);
                            dataToUpload.close();
                            break request;
                        }
                        uploadedBytes += d;
                        out.write(b,0,d);
                        // Limits upload progress to one broadcast per second; lastBroadCast starts
                        // at 0, so the first chunk always broadcasts.
                        if (System.currentTimeMillis() - lastBroadCast >= 1000) {
                            broadCastAll();
                            lastBroadCast = System.currentTimeMillis();
                        }
                    }
                    dataToUpload.close();
                }
                if (isCancelled){
                    Log.d(TAG,"getter is cancelled");
                    setAndBroadcastStatus(STATUS_CANCELLED);
                    break request;
                }
                Log.d(TAG,"getter is running");
                setAndBroadcastStatus(STATUS_RUNNING);
                // Presizes the buffer to the announced length; getContentLength returns -1 when
                // unknown, which becomes 0 here.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.max(conn.getContentLength(), 0));
                byte[] b = new byte[1024];
                int d ;
                while ((d = conn.getInputStream().read(b)) > 0){
                    if(isCancelled){
                        byteArrayOutputStream.close();
                        Log.d(TAG,"cancelled");
                        setAndBroadcastStatus(STATUS_CANCELLED);
                        break request;
                    }
                    byteArrayOutputStream.write(b,0,d);
                }
                byte[] data = byteArrayOutputStream.toByteArray();
                Log.d(TAG,"onDataReady");
                // Folds the data through all listeners: the first gets null and each next gets
                // what the previous returned; e.g. one parses the bytes and a second wraps that
                // object, and onComplete then hands the wrapped object to every listener.
                result = null;
                for (GetterListener listener : listeners) {
                    result = listener.onDataReady(data,result);
                }
                Log.d(TAG,"finished");
                setAndBroadcastStatus(STATUS_FINISHED);
            } catch (Exception e) {
                Log.e(TAG,"error");
                e.printStackTrace();
                err = e;
                // Stored before the broadcast so onError receives it.
                setAndBroadcastStatus(STATUS_FAILED);
            }
            // Needs setGetterQueue to have been called; getGetter does this when it creates the
            // Getter.
            queue.removeGetter(getKey());
        }

        public String getKey() {
            return key;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Submits at most once per Getter; the flag is set even when the thread is no longer NEW,
         * so later calls are ignored as well. Needs a queue to be set.
         */
        public void get(){
            if (isAddedToQueue) return;
            if(getState() == State.NEW){
                queue.executor.execute(this);
            }
            isAddedToQueue = true;
        }

        /**
         * Sends the new listener only the current status, so a listener added mid-request hears,
         * e.g., onBefore or onComplete without waiting for the next change.
         */
        public void addListener(GetterListener listener){
            listener.setGetter(this);
            listeners.add(listener);
            broadCastListener(listener);
        }

        public void removeListener(GetterListener listener){
            try {
                listeners.remove(listener);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * The loop runs on the main thread over a snapshot of the listeners, so callbacks may add
         * or remove listeners meanwhile.
         */
        public void broadCastAll(){
                // Only the status is copied now; err, result and uploadedBytes are read when the
                // runnable runs.
                final int status = this.status;
                // With no listeners nothing is posted, so a listener that joins later learns the
                // status only through addListener's replay.
                if (listeners.size() > 0)
                    App.get().looper.post(new Runnable() {
                        @Override
                        public void run() {
                            for (GetterListener listener : listeners) {
                                broadcastInternal(listener, status);
                            }
                        }
                    });
        }

        public void broadCastListener(final GetterListener l){
            final int status = this.status;
            App.get().looper.post(new Runnable() {
                @Override
                public void run() {
                    broadcastInternal(l, status);
                }
            });
        }

        /**
         * STATUS_RUNNING has no case, so entering it triggers nothing; each terminal status
         * follows its own callback with onFinished.
         */
        private void broadcastInternal(GetterListener listener, int status) {
            switch (status){
                case STATUS_CONNECTING :
                    listener.onBefore();
                    break;
                case STATUS_NOT_STARTED :
                    listener.onDefault();
                    break;
                case STATUS_CANCELLED:
                    listener.onCancelled();
                    listener.onFinished();
                    break;
                case STATUS_FAILED:
                    listener.onError(err,null);
                    listener.onFinished();
                    break;
                case STATUS_FINISHED:
                    listener.onComplete(result);
                    listener.onFinished();
                    break;
                case STATUS_UPLOADING:
                    listener.onUploaded(uploadedBytes);
                    break;
            }
        }

        public InputStream dataToUpload = null;
        public void setDataToUpload(InputStream dataToUpload){
            this.dataToUpload = dataToUpload;
        }

    }

    /**
     * Returns the pooled Getter for url, creating and registering one keyed by the URL itself if
     * absent.
     */
    public Getter getGetter(final String url){
        Log.d(TAG,"getGetter(String kUrl)");
        Getter getter = getGetterFromPool(url);
        if ( getter  == null){
            Log.d(TAG,"getter is null, creating");
            getter = new Getter(url);
            getter.setGetterQueue(this);
            getters.put(url,getter);

        }else {
            Log.d(TAG,"getter wasn't null");
        }
        return getter;
    }

    public Getter hasGetter(final String url){
        Log.d(TAG,"hasGetter(String kUrl)");
        return  getGetterFromPool(url);

    }

    public Getter getGetterFromPool(String url){
        Log.d(TAG,"getGetterFromPool(String kUrl)");
        return getters.get(url);
    }

    /**
     * Pooled under kUrl while fetching url; an existing entry for kUrl is returned even if its url
     * differs.
     */
    public Getter getGetter(String url, String kUrl){
        Log.d(TAG,"getGetter(String url, String key)");
        Getter getter = getGetterFromPool(kUrl);
        if ( getter  == null){
            Log.d(TAG,"getter is null, creating");
            getter = new Getter(url,kUrl);
            getters.put(kUrl,getter);
            getter.setGetterQueue(this);
        }else {
            Log.d(TAG,"getter wasn't null");
        }
        return getter;
    }

    public void removeGetter(String key){
        try{
            Log.d(TAG,"remove getter");
            getters.remove(key);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Attaches to an existing or new Getter without starting it; get() must still be called.
     */
    public void addListenerAndCreate(String url, GetterListener listener){
        Log.d(TAG,"addListenerAndCreate");
        Getter getter = getGetter(url);
        getter.addListener(listener);
    }

    /**
     * Ignores the listener when no Getter exists, e.g. after the request finished and removed
     * itself.
     */
    public void addListener(String url, GetterListener listener){
        Log.d(TAG,"addListener");
        Getter getter = getGetterFromPool(url);
        if(getter != null){
            getter.addListener(listener);
        }
    }

    public void removeListener(String url, GetterListener listener){
        Log.d(TAG,"removeListener");
        Getter getter = getGetterFromPool(url);
        if(getter != null){
            getter.removeListener(listener);
        }
    }
}
