/*
 * Holds one add request as a status and a type, keeps the latest request in the static current
 * field, and turns an incoming JSON message into that request plus a notification. handle checks
 * the message, builds the request through parseJSONObject, stores it as current, calls App, then
 * maps the status to a NotificationCenter id and posts it. Status and type are plain ints compared
 * against the constants below.
 */
package ir.tortezo.app.models;

import android.util.Log;

import ir.tortezo.app.components.NotificationCenter;
import ir.tortezo.app.tortezo.App;

import org.json.JSONObject;

public class AddRequest {

    public static final String TAG = "AddRequest";

	public int status = 0;
	public int activationCode = -1;
	public long timeout = 0;
	public User user = null;
    private int type = 0;

    /**
     * Shared across the app; handle replaces it on each call that gets past its checks.
     */
    public static AddRequest current = null;
    public long leftTime = 0;

    public static final int STATUS_WAITING = 0;
    public static final int STATUS_CANCELLED = 1;
    public static final int STATUS_DENIED = 2;
    public static final int STATUS_TIMEDOUT = 3;
    public static final int STATUS_ACCEPTED = 4;

    public static final int TYPE_APPLICATED = 0;
    public static final int TYPE_APPLICANT = 1;

	
	public int getType(){
        return type;
    }

    public boolean isApplicant() {
        return type == TYPE_APPLICANT;
    }

    public boolean isApplicated() {
        return type == TYPE_APPLICATED;
    }

    public long getLeftTime(){
        return leftTime;
    }

    /**
     * Whole seconds of leftTime, read as milliseconds; the strict test makes 1000 give 0, while
     * 1500 gives 1 and 2999 gives 2.
     */
    public int getLeftTimeInSeconds() {
        return leftTime > 1000 ? (int)(leftTime / 1000) : 0;
    }

    public void setWaiting() {
        status = STATUS_WAITING;
    }

    public boolean isWaiting() {
        return status == STATUS_WAITING;
    }

    public void setCancelled() {
        status = STATUS_CANCELLED;
    }

    public boolean isCancelled() {
        return status == STATUS_CANCELLED;
    }

    public void setTimedout() {
        status = STATUS_TIMEDOUT;
    }

    public boolean isTimedout() {
        return status == STATUS_TIMEDOUT;
    }

    public void setAccepted() {
        status = STATUS_ACCEPTED;
    }

    public boolean isAccepted() {
        return status == STATUS_ACCEPTED;
    }

    public void setDenied() {
        status = STATUS_DENIED;
    }

    public boolean isDenied() {
        return status == STATUS_DENIED;
    }



	/**
	 * Returns a fresh request with default fields, so status is STATUS_WAITING and type is
	 * TYPE_APPLICATED, and an empty user for the request notification to name.
	 */
	public static final AddRequest parseJSONObject(JSONObject o){
		AddRequest r = new AddRequest();
		r.user = new User();

		return r;
	}

    public static final void handle(JSONObject obj) throws Exception {
        // throws if the "t" field is missing
        obj.getString("t");


        AddRequest addRequest = parseJSONObject(obj);
        if(addRequest == null) {
            Log.e(TAG, "req is null");
            return;
        }

        // set the current request

        AddRequest.current = addRequest;
        // current is assigned before this call and before the notification, so anything either one
        // triggers can read the new request from AddRequest.current.
        App.get().postRequestRunnable();
        // Each of the five statuses maps to one notification id. Any other status leaves ncid at
        // 0, and then nothing is posted, so the request built above posts REQUEST_ADD.
        int ncid = 0;
        if(addRequest.status == AddRequest.STATUS_WAITING) {
            ncid = NotificationCenter.REQUEST_ADD;
        } else if(addRequest.status == AddRequest.STATUS_ACCEPTED) {
            ncid = NotificationCenter.REQUEST_ACCEPTED;
        } else if(addRequest.status == AddRequest.STATUS_DENIED) {
            ncid = NotificationCenter.REQUEST_DENIED;
        } else if(addRequest.status == AddRequest.STATUS_TIMEDOUT) {
            ncid = NotificationCenter.REQUEST_TIMEDOUT;
        } else if(addRequest.status == AddRequest.STATUS_CANCELLED) {
            ncid = NotificationCenter.REQUEST_CANCELLED;
        }

        if(ncid > 0)
            NotificationCenter.getInstance().postNotification(ncid, null);

    }
}
