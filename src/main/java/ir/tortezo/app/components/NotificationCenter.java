/*
 * An in-process event bus: listeners register per integer event id, and postNotification calls
 * each Delegate registered for that id synchronously on the caller's thread, with an optional
 * argument. While delayed mode is on, events whose id is not in allowedNotifications are queued,
 * then replayed in order when delayed mode ends. Add and remove requests made during a dispatch
 * (notifying > 0) are stored as FutureDelegate entries. initFutureDelegates applies them once the
 * outermost dispatch returns, so a delegate list is not changed while it is being iterated.
 */
package ir.tortezo.app.components;

import android.util.SparseArray;

import java.util.ArrayList;

public class NotificationCenter
{

    private volatile static NotificationCenter instance = null;
    /**
     * Used during class initialisation to give each event id a distinct value, counting from 1 in
     * declaration order: NOTIFICATION_STARTED_DELAYING is 1, NOTIFICATION_FINISHED_DELAYING 2,
     * CHAT_LIST_SHOULD_UPDATE 3.
     */
    private static int nextId = 1;


    public static final int NOTIFICATION_STARTED_DELAYING = nextId++;
    public static final int NOTIFICATION_FINISHED_DELAYING = nextId++;

    public static final int CHAT_LIST_SHOULD_UPDATE = nextId++;
    public static final int CHAT_UPDATED = nextId++;
    public static final int MESSAGE_BUNDLE_READY = nextId++;
    public static final int SHOULD_RECONNECT = nextId++;
    public static final int STOP_RECONNECT = nextId++;
    public static final int SENT_MESSAGE_STATUS_CHANGED = nextId++;
    public static final int USER_UPDATE_FAILED = nextId++;
    public static final int USER_UPDATED = nextId++;

    public static final int REQUEST_ADD = nextId++;
    public static final int REQUEST_CANCELLED = nextId++;
    public static final int REQUEST_DENIED = nextId++;
    public static final int REQUEST_CORNOMETER_UPDATE = nextId++;
    public static final int REQUEST_TIMEDOUT = nextId++;
    public static final int REQUEST_ACCEPTED = nextId++;


    public static final int MESSAGE_RECEIVED = nextId++;
    public static final int MESSAGE_STATUS_RECEIVED = nextId++;
    public static final int MESSAGE_REMOVED = nextId++;
    public static final int TYPING_STATUS_RECEIVED = nextId++;
    public static final int CONNECTION_STATUS = nextId++;
    public static final int AVAILIBILITY_STATUS_RECEIVED = nextId++;
    public static final int SEARCHED = nextId++;

    public SparseArray<ArrayList<Delegate>> delegates = new SparseArray<>();
    public SparseArray<ArrayList<FutureDelegate>> futureDelegates = new SparseArray<>();
    public ArrayList<DelayedNotification> delayedNotifications = new ArrayList<>();
    /**
     * Ids that still fire while delayed; null means no id is exempt.
     */
    public int[] allowedNotifications = null;
    public boolean delayed = false;
    /**
     * Depth of nested dispatches; a delegate that posts again from onReceived raises it to 2.
     */
    public int notifying = 0;

    private NotificationCenter()
    {
    }

    public static NotificationCenter getInstance()
    {
        NotificationCenter ntc = instance;

        if (ntc == null)
        {
            synchronized (NotificationCenter.class)
            {
                if (instance == null) instance = new NotificationCenter();
                ntc = instance;
            }
        }

        return ntc;
    }

    public void setAllowedNotifications(int[] allowedNotifications)
    {
        this.allowedNotifications = allowedNotifications;
    }

    public void setDelayed(boolean delayed)
    {
        this.delayed = delayed;

        // Queued events are replayed with mustPost true, in the order they were queued, and the
        // queue is cleared afterwards.
        if (!delayed)
        {
            for (DelayedNotification not : delayedNotifications)
                post(not.id, not.arg, true);
            delayedNotifications.clear();
        }
    }

    public void setDelayed(boolean dl, boolean post)
    {
        setDelayed(dl);
        if(post)
        {
            // The announcement is posted with mustPost true, so the start notice is not itself
            // queued by the delay just switched on.
            if(delayed)
                post(NOTIFICATION_STARTED_DELAYING, null, true);
            else post(NOTIFICATION_FINISHED_DELAYING, null, true);
        }
    }

    public boolean isDelayed()
    {
        return delayed;
    }

    public void postNotification(int id, Object arg)
    {
        boolean allowed = false;

        // allowed is true only when id appears in the list; a null list leaves every id subject to
        // delay.
        if (allowedNotifications != null) for (int s : allowedNotifications)
            if (s == id)
            {
                allowed = true;
                break;
            }

        post(id, arg, allowed);
    }

    private void post(int id, Object arg, boolean mustPost)
    {

        // The arg reference is stored with the id and is delivered when the delay is lifted.
        if (delayed && !mustPost)
        {
            DelayedNotification delayedNot = new DelayedNotification(id, arg);
            delayedNotifications.add(delayedNot);
        } else
        {
            // The counter guards the loop below: addDelegate or removeDelegate called from inside
            // onReceived defers its change instead of altering periodics mid-loop.
            notifying++;
            ArrayList<Delegate> periodics = delegates.get(id);

            if (periodics != null && periodics.size() > 0) for (Delegate del : periodics)
                del.onReceived(id, arg);

            notifying--;

            // Returns early while an outer dispatch is still running, so deferred changes are
            // applied only once the depth is back to 0.
            initFutureDelegates();
        }
    }

    public void addDelegate(Delegate del, int id)
    {
        if (notifying > 0)
        {
            ArrayList<FutureDelegate> futures = futureDelegates.get(id);

            if (futures == null)
            {
                futures = new ArrayList<>();
                futureDelegates.put(id, futures);
            }

            futures.add(new FutureDelegate(del, FutureDelegate.TYPE_ADD));
        } else
        {
            ArrayList<Delegate> delegates = this.delegates.get(id);

            if (delegates == null)
            {
                this.delegates.put(id, delegates = new ArrayList<>());
            }

            // Duplicates are ignored, so a delegate receives each event once per id.
            if (delegates.contains(del)) return;

            delegates.add(del);
        }
    }

    public void removeDelegate(Delegate del, int id)
    {

        if (notifying > 0)
        {
            ArrayList<FutureDelegate> futures = futureDelegates.get(id);

            if (futures == null)
            {
                futures = new ArrayList<>();
                futureDelegates.put(id, futures);
            }

            futures.add(new FutureDelegate(del, FutureDelegate.TYPE_REMOVE));

        } else
        {
            ArrayList<Delegate> delegates = this.delegates.get(id);

            // Removing from an id that has no list does nothing.
            if (delegates == null)
            {
                return;
            }

            delegates.remove(del);
        }
    }

    public void initFutureDelegates()
    {
        if (notifying > 0) return;

        // Deferred changes are replayed per id in the order they were requested; since notifying
        // is 0 here, these calls change the lists directly rather than deferring again.
        for (int i = 0; i < futureDelegates.size(); i++)
        {
            int index = futureDelegates.keyAt(i);

            for (FutureDelegate del : futureDelegates.get(index))
                if (del.type == FutureDelegate.TYPE_ADD)
                    addDelegate(del.del, index);
                else if (del.type == FutureDelegate.TYPE_REMOVE)
                    removeDelegate(del.del, index);
        }

        futureDelegates.clear();
    }

    public static interface Delegate
    {
        void onReceived(int id, Object arg);
    }

    private static class DelayedNotification
    {
        private int id;
        private Object arg;

        public DelayedNotification(int id, Object arg)
        {
            this.id = id;
            this.arg = arg;
        }
    }

    /**
     * A deferred add or remove; type is TYPE_ADD (1) or TYPE_REMOVE (0).
     */
    private static class FutureDelegate
    {
        public static int TYPE_ADD = 1;
        public static int TYPE_REMOVE = 0;
        private int type;
        private Delegate del;

        public FutureDelegate(Delegate del, int type)
        {
            this.type = type;
            this.del = del;
        }
    }

}
