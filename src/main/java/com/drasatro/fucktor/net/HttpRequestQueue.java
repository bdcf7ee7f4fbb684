/*
 * Runs one download thread per URL and delivers its result to every listener registered for that
 * URL. addHttpRequestListener stores an unstarted HttpRequest under the URL and get starts it; a
 * request that already ran is replaced by a new thread sharing the same listener list. Callbacks
 * meant for the UI are posted to the main looper, while onSetHeader, onGetHeader and onResponse
 * run on the request thread. A finished or failed request removes its own map entry.
 */
package com.drasatro.fucktor.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpRequestQueue {
	private static HttpRequestQueue instance = null;

	private Handler mLooper = null;

	/**
	 * Concurrent so request threads can remove their entries while other threads iterate or add.
	 */
	private ConcurrentHashMap<String, HttpRequest> threads;

	public HttpRequestQueue() {
		this.threads = new ConcurrentHashMap<String, HttpRequest>();
		mLooper = new Handler(Looper.getMainLooper());
	}

	public static HttpRequestQueue getInstance() {
		if (null == instance) {
			instance = new HttpRequestQueue();
		}

		return instance;
	}

	/**
	 * Joins an existing request for the URL, or registers a new unstarted one; nothing downloads
	 * until get(url).
	 */
	public void addHttpRequestListener(String url,
			HttpRequestListener httpRequestListener) {

		for (Map.Entry<String, HttpRequest> entry : threads.entrySet()) {
			if (entry.getKey().equals(url)) {
				HttpRequest httpRequest = entry.getValue();
				httpRequest.listeners.add(httpRequestListener);
				final HttpRequestListener listener = httpRequestListener;
				// run posts onStart only to the listeners present when its loop runs, so a
				// listener joining a running request is sent its own here; other states send
				// nothing.
				if(httpRequest.state() == HttpRequest.STATE_CANCELLED)
				{
					//so not action from me
				}else if(httpRequest.state() == HttpRequest.STATE_FAILED)
				{
					//so not action from me
				}else if(httpRequest.state() == HttpRequest.STATE_FINISHED)
				{
					//so not action from me
				}else if(httpRequest.state() == HttpRequest.STATE_NOT_STARTED)
				{
					//so not action from me
				}else if(httpRequest.state() == HttpRequest.STATE_RUNNING)
				{
					//send http start
					mLooper.post(new Runnable() {
						
						@Override
						public void run() 
						{
							listener.onStart();			
						}
					});
				}
			
				
						
				return;
			}
		}

		// register a new request for this url
		HttpRequest httpRequest = new HttpRequest(url);
		this.threads.put(url, httpRequest);
		httpRequest.listeners.add(httpRequestListener);
		
		
	}

	public void removeHttpRequestListener(
			HttpRequestListener httpRequestListener) {
		// Removes the listener by identity from every URL's request; the copy-on-write iterator
		// works on a snapshot, so removing inside the loop is allowed.
		for (Map.Entry<String, HttpRequest> entry : threads.entrySet()) {
			Iterator<HttpRequestListener> iterator = entry.getValue().listeners.iterator();
			while (iterator.hasNext()) {
				HttpRequestListener listener = iterator.next();
				if (listener == httpRequestListener) {
					entry.getValue().listeners.remove(listener);
				}
			}
		}
	}

	public void removeHttpRequestListener(String url,
			HttpRequestListener httpRequestListener) {
		for (Map.Entry<String, HttpRequest> entry : threads.entrySet()) {
			if (entry.getKey().equals(url)) {
				try {
					entry.getValue().listeners.remove(httpRequestListener);
				} catch (Exception e) {
				}

				break;
			}
		}
	}

	public void get(String url) {
		Log.w("HttpRequestQueue", "get()");
		HttpRequest httpRequest = null;

		if (threads.containsKey(url)) {
			httpRequest = threads.get(url);
		}

		if (httpRequest == null) {
			Log.w("HttpRequestQueue", "null request");
			httpRequest = new HttpRequest(url);
			httpRequest.start();

		} else {
			Log.w("HttpRequestQueue", "request NOT NULL");
			// A never-started request runs on its own thread; a running one is left alone so
			// repeated get calls share one download.
			if (httpRequest.state() == HttpRequest.STATE_NOT_STARTED) {
				httpRequest.start();
			} else if (httpRequest.state() == HttpRequest.STATE_RUNNING) {
				// donothing
			} else {

				// remoce and add new service
				HttpRequest httpRequest2 = new HttpRequest(url);
				// A Thread cannot be started twice, so a request that already ran is replaced by a
				// new one taking over the same listener list.
				httpRequest2.listeners = httpRequest.listeners;
				this.threads.remove(url);
				threads.put(url, httpRequest2);
				httpRequest2.start();
			}
		}

	}

	/**
	 * Drops the entry without notifying listeners; a running thread keeps going and still calls
	 * them.
	 */
	public void remove(String url) {
		if (threads.containsKey(url)) {
			threads.remove(url);
		}
	}

	public void cancel(String url) {
		if (!threads.containsKey(url)) {
			return;
		}

		HttpRequest httpRequest = threads.get(url);
		// Each listener gets onCancelled on the main thread and leaves the list, so any run loop
		// that begins afterwards sees no listeners.
		Iterator<HttpRequestListener> iterator = httpRequest.listeners.iterator();
		while (iterator.hasNext()) {
			final HttpRequestListener listener = iterator.next();
			mLooper.post(new Runnable() {

				@Override
				public void run() {
					listener.onCancelled();
				}
			});
			httpRequest.listeners.remove(listener);
		}

		this.threads.remove(url);
	}

	/**
	 * A URL with no entry reports STATE_NOT_STARTED, as does a request that removed itself, so
	 * after a successful download this returns 0, not 4.
	 */
	public int getHttpRequestState(String url) {
		for (Map.Entry<String, HttpRequest> entry : threads.entrySet()) {
			if (entry.getKey().equals(url)) {
				return entry.getValue().state();
			}
		}

		return HttpRequest.STATE_NOT_STARTED;
	}

	public int getHttpRequestState(HttpRequest httpRequest) {
		for (Map.Entry entry : threads.entrySet()) {
			if (entry.getValue() == httpRequest) {
				return ((HttpRequest) entry.getValue()).state();
			}
		}

		return HttpRequest.STATE_NOT_STARTED;
	}

	/**
	 * Callbacks for one URL; its state is set on the main thread right after onStart, onReadyData
	 * or onFailed.
	 */
	public static abstract class HttpRequestListener {
		private int state = HttpRequest.STATE_NOT_STARTED;
		public String url = "";
		public boolean isBusy = false;
		private boolean isAttached = true;
		private View view = null;
		private Object model = null;

		public boolean isAttached() {
			return isAttached;
		}

		public void setAttached(boolean isAttached) {
			this.isAttached = isAttached;
		}

		public void deattach() {
			this.isAttached = false;
		}

		public void attach() {
			this.isAttached = true;
		}

		public View getView() {
			return view;
		}

		public void setView(View view) {
			this.view = view;
		}

		public void setModel(Object model) {
			this.model = model;
		}

		public Object getModel() {
			return this.model;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public abstract void onStart();

		/**
		 * Posted to the main thread by cancel; state is left unchanged.
		 */
		public abstract void onCancelled();
		
		/**
		 * Make on Response in this method..
		 * Runs on the request thread, so don't change ui in this method
		 * @param data the response body
		 * @return the object handed to onReadyData
		 */
		public abstract Object onResponse(String data);
		
		/**
		 * Change UI in this method...
		 * Runs on the main thread with the object returned by onResponse
		 * @param data the object returned by onResponse
		 */
		public abstract void onReadyData(Object data);

		/**
		 * Posted to the main thread when connecting, reading or any callback on the request thread
		 * throws, e.g. when getInputStream throws on an HTTP error status.
		 */
		public abstract void onFailed();

		/**
		 * Called on the request thread before connect, so headers set here are sent.
		 */
		public abstract void onSetHeader(HttpURLConnection httpCon);

		/**
		 * Called on the request thread after connect, so response headers can be read.
		 */
		public abstract void onGetHeader(HttpURLConnection httpCon);
	}

	public class HttpRequest extends Thread {
		public static final int STATE_NOT_STARTED = 0;
		public static final int STATE_RUNNING = 1;
		public static final int STATE_CANCELLED = 2;
		public static final int STATE_FAILED = 3;
		public static final int STATE_FINISHED = 4;

		/**
		 * Copy-on-write so the main thread can change listeners while run iterates; each loop sees
		 * the list as it was when the loop began.
		 */
		private CopyOnWriteArrayList<HttpRequestListener> listeners = new CopyOnWriteArrayList<HttpRequestListener>();

		private int mState = STATE_NOT_STARTED;
		private String url = null;

		public HttpRequest(String url) {
			this.url = url;
		}

		public int state() {
			return mState;
		}

		@Override
		public void run() {
			Log.w("HttpRequest", "run()");
			this.mState = STATE_RUNNING;

			try {
				for (final HttpRequestListener requestListener : listeners) {

					mLooper.post(new Runnable() {
						
						@Override
						public void run() {
							requestListener.onStart();
							requestListener
							.setState(HttpRequest.STATE_RUNNING);
						}
					});
					
				}
				URL _url = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) _url
						.openConnection();
				connection.setDoInput(true);
				for (HttpRequestListener requestListener : listeners) {	
					requestListener.onSetHeader(connection);
				}
				connection.connect();
				for (HttpRequestListener requestListener : listeners) {
					requestListener.onGetHeader(connection);
				}
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(connection.getInputStream()));
				StringBuilder stringBuilder = new StringBuilder();

				// Reads up to 1024 chars at a time, e.g. a 2500-char body arrives as 1024, 1024
				// and 452, decoded with the platform default charset.
				char[] buffer = new char[1024];
				int read;
				// The body is read as it is, line breaks included.
				while ((read = reader.read(buffer)) != -1) {
					stringBuilder.append(buffer, 0, read);
				}
				String response = stringBuilder.toString();
				// Only onResponse's return value crosses to the main thread; if any onResponse
				// throws, the catch posts onFailed to every listener, including ones already given
				// onReadyData.
				for (final HttpRequestListener requestListener : listeners) {
					final Object obj = requestListener.onResponse(response);
					mLooper.post(new Runnable() {
						
						@Override
						public void run() 
						{
							requestListener.onReadyData(obj);
							requestListener
							.setState(HttpRequest.STATE_FINISHED);
						}
					});
					
				}

				this.mState = STATE_FINISHED;
				// A newer request registered for the url after a cancel stays in place.
				threads.remove(this.url, this);
			} catch (Exception e) {
				e.printStackTrace();
				this.mState = STATE_FAILED;

				for (final HttpRequestListener requestListener : listeners) {
					mLooper.post(new Runnable() {
						
						@Override
						public void run() {
							requestListener.onFailed();
							requestListener.setState(HttpRequest.STATE_FAILED);
						}
					});
					
				}

				
				threads.remove(this.url, this);
			}

			super.run();
		}
	}
}
