/*
 * Runs one GET on its own thread and hands the body to the listener as text. onStart and the final
 * onDataReady or onError run on the main thread, while the URL lookup, onCheck, headers and the
 * onReceiveData conversion run on the worker.
 */
package com.drasatro.fucktor.net;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http extends Thread {
    private HttpListener listener = null;
    private Handler looper;
    private int total = 0;
    private int length = 0;
    public Http( final  HttpListener listener){
        this.listener = listener;
        looper = new Handler(Looper.getMainLooper());
    }
    @Override
    public void run() {
        HttpURLConnection connection = null;
        try{

            looper.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                }
            });
            connection = ( HttpURLConnection ) new URL(listener.onGetUrl()).openConnection();
            // Returning false from onCheck aborts before the response is read; the thrown
            // exception reaches onError.
            if (!listener.onCheck()){
                throw new Exception("interruped");
            }
            listener.onSetHeader(connection);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder builder = new StringBuilder();
            String l ;
            // readLine drops line breaks and lines are joined with nothing between them, so a body
            // of "a", newline, "b" arrives as "ab".
            while ( (l = reader.readLine()) != null){
                builder.append(l);
            }
            // The conversion runs off the main thread, and only its result crosses to onDataReady.
            final Object obj = listener.onReceiveData(builder.toString());
            looper.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDataReady(obj);
                }
            });
        }catch (Exception e){
            looper.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(e);
                }
            });
        }finally {
            // Closes the response stream and frees the socket, whether the read ended or failed.
            if (connection != null) connection.disconnect();
        }
        // No Runnable target was passed to the Thread constructor, so this call does nothing.
        super.run();
    }

    public void get(){
        this.start();
    }

    public abstract static class HttpListener {

        public void onStart(){};
        abstract public String onGetUrl();
        public void onUpdate(int len ,int total){};
        public void onSetHeader(HttpURLConnection connection){};
        public void onGetHeader(HttpURLConnection connection){};

        abstract   public Object onReceiveData(String data);

        abstract  public void onDataReady(Object obj);
        public void onError(Exception error){};
        public void onCancelled(){};
        public boolean onCheck(){return true;};
    }
}
