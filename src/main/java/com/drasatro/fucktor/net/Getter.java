/*
 * Fetches one URL on its own thread and collects the whole response in memory, posting start,
 * progress, completion and error callbacks to the main thread. An optional listener can replace
 * the URL, set headers, supply bytes to send after connecting, and choose the read buffer size.
 * Interrupting the thread stops the read loop, and the progress callback posted for the last chunk
 * then reports onError with code 0.
 */
package com.drasatro.fucktor.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Getter extends Thread {

    private HttpListener listener;
    private int totalLength =0 ;
    private int readyLength = 0;
    private int bufferSize = 8*1024;
    private Handler mainLooper;
    private String url;
    private HttpURLConnection con ;
    public Getter(String url){
        this.url=url;
        mainLooper = new Handler(Looper.getMainLooper());
    }
    public Getter(String url,HttpListener listener){
        this.url=url;
        this.listener = listener;
        mainLooper = new Handler(Looper.getMainLooper());
        if (this.listener != null){
            bufferSize = this.listener.getBufferSize();
            // Buffer sizes under 500 bytes are raised to 500; e.g. a listener asking for 100 gets
            // 500.
            if(bufferSize < 500) bufferSize = 500;
        }
    }

    @Override
    public void run() {
        super.run();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        StringBuilder stringBuilder = new StringBuilder();
        try{
            Log.d("getter","before connection");
            if (listener != null) {
                // Asked on this worker thread, before onStart is posted; a null answer keeps the
                // URL given to the constructor.
                String url = listener.onGetUrl();
                if(url != null) this.url = url;
            }
            if (listener != null) {
                mainLooper.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                    }
                });
            }
            Log.d("Getter$url",this.url+"");
            con = (HttpURLConnection)  new URL(this.url).openConnection() ;
            // Ten-second limit on opening the connection only; no read timeout is set here.
            con.setConnectTimeout(10000);
            if (listener != null) {
                listener.onSetHeader(con);
            }
            con.connect();
            if (listener != null) {
                byte[] data = listener.onPostData();
                if(data != null){
                    // Written after connect, once the headers from onSetHeader are already
                    // applied.
                    con.getOutputStream().write(data);
                }
            }
            // May be -1 when the server sends no length; it is passed to onProgress unchanged.
            totalLength = con.getContentLength();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(con.getInputStream(),bufferSize);
            Log.d("getter","after buffer");
            byte[] buffer = new byte[bufferSize];
            int d;
            while ((d=bufferedInputStream.read(buffer)) != -1){
                readyLength += d;
                outputStream.write(buffer,0,d);
                Log.d("getter","written "+ d);
                if (listener != null) {
                    mainLooper.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(totalLength,readyLength);
                            // isInterrupted here refers to this Getter thread, not the main thread
                            // running the callback.
                            if(isInterrupted()){
                                listener.onError(0,null);
                            }
                        }
                    });
                }
                if(isInterrupted()){
                    return;
                }
            }
            Log.d("getter","after data");
            if (listener != null) {
                mainLooper.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(outputStream.toByteArray());
                    }
                });
            }

        }catch (Exception e){
            Log.e("getter","exception");
            e.printStackTrace();
            if (listener != null) {
                mainLooper.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stays -1 when no response code can be read, including when the
                        // connection was never opened.
                        int code = -1;
                        try {
                            code = con.getResponseCode();
                        }catch (Exception e){

                        }
                        try{
                            if (listener != null)
                            listener.onError(code,con==null?null :con.getErrorStream());
                        }catch (Exception ee){
                            ee.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts the thread; a second call makes Thread.start throw IllegalThreadStateException.
     */
    public void get(){
        super.start();
    }
}
