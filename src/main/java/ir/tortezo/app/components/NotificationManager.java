/*
 * Builds and shows the app's status-bar notifications through NotificationManagerCompat, with one
 * NotificationHolder per notification id, created on demand by getNotification. Building and
 * showing are separate steps. The generate methods fill holder.notification from the current add
 * request or from the bundles list. The holder's updater runnable, posted on App's looper, later
 * shows it, or cancels the messages notification when there are no bundles, and records
 * lastUpdatedTime. Message updates are throttled: postUpdateMessagesNotification drops any pending
 * update, then posts at once if UPDATE_DELAY has passed since the last display, or otherwise
 * schedules it UPDATE_DELAY milliseconds later.
 */
package ir.tortezo.app.components;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.util.SparseArray;

import ir.tortezo.app.R;
import ir.tortezo.app.models.AddRequest;
import ir.tortezo.app.tortezo.App;
import ir.tortezo.app.tortezo.MainActivity;
import ir.tortezo.app.tortezo.RequestActivity;
import ir.tortezo.app.utils.TimeUtils;

import java.util.ArrayList;

public class NotificationManager
{

    public static final String TAG = "NotificationManager";
    /**
     * Minimum gap, in milliseconds, between two displays of the messages notification.
     */
    public static final long UPDATE_DELAY = 800;
    /**
     * Numbers the ids below from 1 in declaration order: messages 1, request 2, system 3, alert 4.
     */
    private static int notifications = 0;
    public static final int NOTIFICATION_MESSAGES_ID = ++notifications;
    public static final int NOTIFICATION_REQUEST_ID = ++notifications;
    public static final int NOTIFICATION_SYSTEM_ID = ++notifications;
    public static final int NOTIFICATION_ALERT_ID = ++notifications;
    private static NotificationManager instance = null;
    public SparseArray<NotificationHolder> notificationsArray = new SparseArray<>();
    private long lastUpdatedTime = 0;
    private boolean isChatOnTop = false;
    /**
     * Unread messages summarised by the messages notification; its size sets the text and decides
     * whether that notification is shown or cancelled.
     */
    private ArrayList<NotificationBundle> bundles = new ArrayList<>();
    private PendingIntent mainListPendinIntent = null;
    private NotificationManagerCompat nManager;

    private NotificationManager()
    {
        nManager = NotificationManagerCompat.from(App.get());
    }

    public static final NotificationManager getInstance()
    {
        NotificationManager ntf = instance;
        if (ntf == null)
            synchronized (NotificationManager.class)
            {
                instance = ntf = new NotificationManager();
            }
        return ntf;
    }

    public void setChatOnTop()
    {
        setChatOnTop(true);
    }

    public void setChatOnTop(boolean value)
    {
        isChatOnTop = value;
    }

    public boolean isChatOnTop()
    {
        return isChatOnTop;
    }

    public void updateRequestNotification()
    {
        NotificationHolder holder = getNotification(NOTIFICATION_REQUEST_ID);

        generateRequestNotification(holder);

        // Any queued display is dropped before a fresh one is posted, so at most one is pending;
        // request updates do not wait out UPDATE_DELAY.
        App.get().looper.removeCallbacks(holder.getUpdater());
        App.get().looper.post(holder.getUpdater());
    }

    public void postUpdateMessagesNotification()
    {
        NotificationHolder holder = getNotification(NOTIFICATION_MESSAGES_ID);
        // Removing the queued updater first turns a burst of calls into a single pending display.
        App.get().looper.removeCallbacks(holder.getUpdater());

        // Example with UPDATE_DELAY 800: if the last display was 900 ms ago the update is posted
        // at once; if it was 300 ms ago it runs 800 ms from now.
        if (shouldUpdate(holder))
        {
            Log.d(TAG, "should update");
            App.get().looper.post(holder.getUpdater());
        }
        else
        {
            Log.d(TAG, "posted update");
            App.get().looper.postDelayed(holder.getUpdater(), UPDATE_DELAY);
        }
    }

    public void generateMessagesNotification()
    {
        NotificationHolder holder = getNotification(NOTIFICATION_MESSAGES_ID);
        generateMessagesNotification(holder);
    }

    public void generateRequestNotification(NotificationHolder holder)
    {

        AddRequest request = AddRequest.current;

        // Without a current request, the holder keeps whatever notification it already had.
        if(request == null) return;

        String title = request.isApplicant() ?
                "requesting " + request.user.getName() : request.user.getName() + " is requesting you";

        // Outcomes are checked in the order timed out, denied, accepted, cancelled; only a request
        // in none of these states shows its remaining seconds.
        String desc = request.isTimedout() ? "timedout" : request.isDenied() ?
                "denied" : request.isAccepted() ? "accepted" : request.isCancelled() ?
                "cancelled" : request.getLeftTimeInSeconds() + " seconds to timeout";

        // Only-alert-once lets the countdown text be refreshed without a new sound or vibration
        // each time; with auto-cancel off, the notification stays after a tap.
        holder.notification = new NotificationCompat.Builder(App.get())
                .setTicker(holder.ticker)
                .setContentText(desc)
                .setContentTitle(title)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.tortezo_chat_icon)
                .build();

        Intent requestsIntent = new Intent(App.get(), RequestActivity.class);
        requestsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);

        PendingIntent contentIntent = PendingIntent.getActivity(App.get(), 1, requestsIntent, 0);


        holder.notification.contentIntent = contentIntent;

    }

    public void generateMessagesNotification(NotificationHolder holder)
    {

        StringBuilder messagesText = new StringBuilder();
        String title = bundles.size() + " unread messages";
        PendingIntent contentIntent = null;

        // Up to four bundles are listed one per line while the loop tracks whether they span more
        // than one chat. Example: chat ids 7, 7, 9 set diffChats, so a tap opens the main list; 7,
        // 7 opens chat 7.
        if (bundles.size() <= 4)
        {
            long chatId = -1;
            boolean diffChats = false;

            for (NotificationBundle bundle : bundles)
            {
                messagesText.append(bundle.text);
                messagesText.append('\n');
                if (chatId == -1) chatId = bundle.chatId;
                else if (chatId != bundle.chatId)
                {
                    diffChats = true;
                    chatId = bundle.chatId;
                }
            }

            // With no bundles, chatId stays -1 and no tap action is set.
            if (chatId != -1)
                if (diffChats) contentIntent = getMainListPendingIntent();
                else contentIntent = getChatPendingIntent(chatId);
        } else
        {
            // Above four bundles, distinct chat ids are collected by linear search, the text gives
            // counts and the title is cleared.
            ArrayList<Long> chats = new ArrayList<>();

            for (NotificationBundle bundle : bundles)
            {
                boolean exists = false;
                for (long id : chats) if(id == bundle.chatId)
                {
                    exists = true;
                    break;
                }
                if(!exists) chats.add(bundle.chatId);
            }

            // Example: six bundles from chats 3 and 5 give chats [3, 5], so chat is -1 and no
            // content intent is set.
            long chat = chats.size() == 1 ? chats.get(0) : -1;

            if(chat != -1)
                contentIntent = getChatPendingIntent(chat);

            messagesText.append(bundles.size() + " unread messages from "+chats.size());
            title = "";
        }

        holder.notification = new NotificationCompat.Builder(App.get())
                .setTicker(holder.ticker)
                .setContentText(messagesText.toString())
                .setContentTitle(title)
                .setAutoCancel(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.tortezo_chat_icon)
                .build();

        if(holder.ticker != null) holder.notification.tickerText = holder.ticker;

        if (contentIntent != null)
        {
            holder.notification.contentIntent = contentIntent;
        }
    }

    public PendingIntent getMainListPendingIntent()
    {
        // Created on the first call and cached, so later calls return the same PendingIntent.
        if (mainListPendinIntent == null)
        {
            Intent resultIntent = new Intent(App.get(), MainActivity.class);
            mainListPendinIntent = PendingIntent.getActivity(
                    App.get(),
                    1,
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }
        return mainListPendinIntent;
    }

    public PendingIntent getChatPendingIntent(long chatId)
    {

        Intent resultIntent = new Intent(App.get(), MainActivity.class);
        // The chat id travels as an extra; since every call uses the same request code with
        // FLAG_UPDATE_CURRENT, each call replaces the extra in the chat intent issued before.
        resultIntent.putExtra("chat_id", chatId);

        // Request code 2 keeps it apart from the main-list intent, which has the same component.
        return PendingIntent.getActivity(
                App.get(),
                2,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

    }

    public boolean shouldUpdate(int id)
    {
        return shouldUpdate(getNotification(NOTIFICATION_MESSAGES_ID));
    }

    public boolean shouldUpdate(NotificationHolder holder)
    {
        long distance = TimeUtils.distance(holder.lastUpdatedTime);
        Log.d(TAG, "last update distance " + distance);
        // True once the measured distance reaches UPDATE_DELAY, an 800 ms distance included.
        return distance >= UPDATE_DELAY;
    }

    private void update(NotificationHolder holder)
    {
        // Only the messages notification is withdrawn when empty; any other id is shown with
        // whatever its holder contains.
        if (holder.id == NOTIFICATION_MESSAGES_ID)
        {
            if (bundles.size() == 0)
                nManager.cancel(NOTIFICATION_MESSAGES_ID);
            else nManager.notify(NOTIFICATION_MESSAGES_ID, holder.notification);
        }
        else nManager.notify(holder.id, holder.notification);

        // Set after each display or cancel; shouldUpdate measures from this value.
        holder.lastUpdatedTime = System.currentTimeMillis();
    }

    public NotificationHolder getNotification(int id)
    {
        NotificationHolder notificationHolder = notificationsArray.get(id);
        if (notificationHolder == null)
        {
            notificationHolder = new NotificationHolder();
            notificationHolder.id = id;
            // Each holder gets one updater, created once and bound to it, and removeCallbacks uses
            // that same object to drop a queued display.
            final NotificationHolder finalHolder = notificationHolder;
            notificationHolder.updater = new Runnable()
            {
                @Override
                public void run()
                {
                    update(finalHolder);
                }
            };
            notificationsArray.put(id, notificationHolder);
        }
        return notificationHolder;
    }

    /**
     * One unread message: its chat, the text shown for it and its message id.
     */
    public static final class NotificationBundle
    {
        public long chatId;
        public String text = null;
        public int msgId;
    }

    /**
     * An inner class, so each holder belongs to this manager instance.
     */
    public final class NotificationHolder
    {
        public Runnable updater;
        public Notification notification;
        public String ticker;
        public int id = 0;
        public long lastUpdatedTime = 0;
        public boolean alert = false;

        public NotificationHolder()
        {

        }

        public NotificationHolder(Runnable runnable)
        {
            updater = runnable;
        }

        public Runnable getUpdater()
        {
            return updater;
        }

        /**
         * Sets lastUpdatedTime to now, which restarts the UPDATE_DELAY window that shouldUpdate
         * measures.
         */
        public void updated()
        {
            lastUpdatedTime = System.currentTimeMillis();
        }
    }
}
