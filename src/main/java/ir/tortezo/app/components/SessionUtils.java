/*
 * Keeps the login session in one key-value store named by SHARED_NAME: registration status, token,
 * timestamps, phone number, SMS attempt count, encryption key and profile. It also tells
 * registered listeners about session changes and session errors. A process-wide instance is built
 * by the first call to get(Context), and setters commit straight after they write. Server replies,
 * JSON or binary, are checked for the four negative error codes, and the binary check also posts a
 * matching code to listeners on the main thread. addToken attaches the stored token as a cookie,
 * plus an init id header, to outgoing HTTP connections.
 */
package ir.tortezo.app.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.drasatro.fucktor.utils.BinaryShared;
import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryMap;

import ir.tortezo.app.models.Profile;
import ir.tortezo.app.tortezo.App;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class SessionUtils {

	/**
	 * Set only by the first get(Context) call; any context passed to later calls is ignored.
	 */
	private static SessionUtils instance;
	
	/**
	 * Values stored under REG_STATUS_KEY; a store with no such key reads as STATUS_NOT_REGISTERED.
	 */
	public static final int STATUS_NOT_REGISTERED	= 0;
	public static final int STATUS_WAITING			= 1;
	public static final int STATUS_REGISTERED		= 2;
	
	/**
	 * isSessionError and sendSessionError(BinaryBase) treat exactly these four codes as session
	 * errors; any other code counts as an ordinary reply.
	 */
	public static final int ERROR_TOKEN_MISSED = -1;
	public static final int ERROR_SESSION_EXPIRED = -2;
	public static final int ERROR_LOGIN_REQUIRED = -3;
	public static final int ERROR_DEVICE_BANNED = -4;
	
	public static final String SHARED_NAME			= "_ses";
	public static final String REG_STATUS_KEY		= "reg_s";
	public static final String TOKEN	        	= "tok";
	public static final String REG_TIME			= "reg_t";
	public static final String ACTIVE_TIME			= "ac_t";
	public static final String LEFT_TIME			= "l_t";
	public static final String TELL				= "tel";
	public static final String SMS_ATTEMPTION 		= "smsa";
	public static final String ENC_KEY				= "enc_key";
	public static final String PROFILE				= "profile";
	
	
	private BinaryShared bShared;
	
	/**
	 * Callbacks run in the order listeners were added; a listener added twice is called twice per
	 * event.
	 */
	private ArrayList<SessionChangedListener> listeners = new ArrayList<>();
	
	private Context ctx;
	/**
	 * Private, so get(Context) is the only way to build an instance.
	 */
	private SessionUtils(Context ctx) {
		this.ctx = ctx;
		this.bShared = new BinaryShared(this.ctx, SHARED_NAME);
		
	}
	
	/**
	 * Clears every key and commits before notifying, so listeners then read status NOT_REGISTERED
	 * and a null token.
	 */
	public void destroy() {
		bShared.truncate();
		bShared.commit();
		sendSessionChanged();
	}
	
	
	/**
	 * For example, get(activity) followed by get(service) returns the instance backed by the
	 * activity.
	 */
	public static SessionUtils get(Context ctx) {
		if(instance == null)
			instance = new SessionUtils(ctx);
		return instance;
	}
	
	/**
	 * Returns null until get(Context) has run once.
	 */
	public static SessionUtils get() {
		return instance;
	}
	
	public Context getContext() {
		return this.ctx;
	}
	
	public int getRegisterationStatus() {
		return bShared.getInteger(REG_STATUS_KEY, STATUS_NOT_REGISTERED);
	}
	
	public void setRegisterationStatus(int status) {
		bShared.put(REG_STATUS_KEY, status);
		bShared.commit();
	}
	
	public void setRegistered() {
		setRegisterationStatus(STATUS_REGISTERED);
	}
	
	public void setNotRegistered() {
		setRegisterationStatus(STATUS_NOT_REGISTERED);
	}
	
	public void setWaiting() {
		setRegisterationStatus(STATUS_WAITING);
	}
	
	public boolean isRegistered() {
		return getRegisterationStatus() == STATUS_REGISTERED;
	}
	
	public boolean isNotRegistered() {
		return getRegisterationStatus() == STATUS_NOT_REGISTERED;
	}
	
	public boolean isWaiting() {
		return getRegisterationStatus() == STATUS_WAITING;
	}
	
	public String getToken() {
		return bShared.getString(TOKEN, null);
	}
	
	public void setToken(String token) {
		bShared.put(TOKEN, token);
		bShared.commit();
	}
	
	public long getRegisteredTime() {
		return bShared.getLong(REG_TIME, 0);
	}
	
	public void setRegisteredTime(long time) {
		bShared.put(REG_TIME, time);
		bShared.commit();
	}
	
	public long getActivatedTime() {
		return bShared.getLong(ACTIVE_TIME, 0);
	}
	
	public void setActivatedTime(long time) {
		bShared.put(ACTIVE_TIME, time);
		bShared.commit();
	}
	
	public long getLeftTime() {
		return bShared.getLong(LEFT_TIME, 0);
	}
	
	public void setLeftTime(long time) {
		bShared.put(LEFT_TIME, time);
		bShared.commit();
	}

	public String getTell() {
		return bShared.getString(TELL, null);
	}
	
	public int getSmsAttemptionCount() {
		return bShared.getInteger(SMS_ATTEMPTION, 0);
	}
	
	public void setSmsAttemptionCount(int count) {
		bShared.put(SMS_ATTEMPTION, count);
		bShared.commit();
	}
	
	/**
	 * Reads the stored count (0 if never set) and writes it back one higher, so 2 becomes 3.
	 */
	public void increaseSmsAttemptionCount() {
		bShared.put(SMS_ATTEMPTION, getSmsAttemptionCount() + 1);
		bShared.commit();
	}
	
	public void setTell(String tell) {
		bShared.put(TELL, tell);
		bShared.commit();
	}
	
	public synchronized void generateToken() {
		
	}
	
	public String getEncryptionKey() {
		return bShared.getString(ENC_KEY, null);
	}
	
	public void setEncryptionKey(String enc_key) {
		bShared.put(ENC_KEY, enc_key);
		bShared.commit();
	}
	
	public void addSessionChangedListener(SessionChangedListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Removing a listener that was never added leaves the list unchanged.
	 */
	public void removeSessionChangedListener(SessionChangedListener listener) {
		try {
			listeners.remove(listener);
		} catch(Exception ex) { }
	}
	
	/**
	 * Call before the connection connects, since HttpURLConnection rejects request properties
	 * after that. With no stored token, string concatenation sends the cookie as "token=null".
	 */
	public void addToken(HttpURLConnection con) throws Exception {
		System.out.println("adding token");
		con.setRequestProperty("Cookie", "token=" + getToken());
		String iId = App.get().getInitId();
		Log.d("SessionUtils", "initId = " + iId);
		con.setRequestProperty("X-IID",  iId);
	}

	public Profile getProfile() {
		return Profile.parseBinaryArray(bShared.getBinaryArray(PROFILE, null));
	}
	
	/**
	 * A null array is ignored, so an existing stored profile is not erased.
	 */
	public void setProfile(BinaryArray b) {
		if(b == null) return;
		bShared.put(PROFILE, b);
		bShared.commit();
	}
	
	/**
	 * Posting to the main looper makes listeners run on the UI thread whatever thread calls this;
	 * the loop runs later, not before this method returns.
	 */
	public void sendSessionChanged() {
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {
			
			@Override
			public void run() {
				for(SessionChangedListener listener : listeners)
					listener.onSessionChanged();
			}
		});
	}
	
	public void sendSessionError(final int code) {
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {
			
			@Override
			public void run() {
				for(SessionChangedListener listener : listeners)
					listener.onSessionError(code);
			}
		});
	}
	
	/**
	 * Returns true only when "error" holds an integer "code" matching one of the four session
	 * codes. A missing key, a wrong type or a null reply is caught and gives false. It does not
	 * notify listeners.
	 */
	public boolean isSessionError(JSONObject ret) {
		try {
			if(ret.has("error")) {
				JSONObject erObj = ret.getJSONObject("error");
				if(erObj.has("code")) {
					int code = erObj.getInt("code");
					if(code == SessionUtils.ERROR_DEVICE_BANNED || code == SessionUtils.ERROR_LOGIN_REQUIRED || code == SessionUtils.ERROR_SESSION_EXPIRED 
							|| code == SessionUtils.ERROR_TOKEN_MISSED) {
						return true;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Binary counterpart of isSessionError that also notifies. An array reply gives false at once,
	 * and a code value that is not an Integer fails the cast, which is caught and gives false.
	 */
	public boolean sendSessionError(BinaryBase b) {
		if(b.isArray()) return false;
		try {
			BinaryMap map = b.map();
			// key 64 holds the error map, key 65 inside it the error code
			if(map.has((byte) 64)) {
				BinaryMap er = (BinaryMap) map.get((byte) 64);
				if(!er.has((byte) 65)) return false;
				int code = (Integer) er.get((byte) 65);
				if(code == SessionUtils.ERROR_DEVICE_BANNED || code == SessionUtils.ERROR_LOGIN_REQUIRED || code == SessionUtils.ERROR_SESSION_EXPIRED 
						|| code == SessionUtils.ERROR_TOKEN_MISSED) {
					sendSessionError(code);
					return true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	
	
	
	
	/**
	 * Both callbacks are delivered on the main thread through sendSessionChanged and
	 * sendSessionError.
	 */
	public static interface SessionChangedListener {
		void onSessionChanged();
		void onSessionError(int code);
	}
	
}
