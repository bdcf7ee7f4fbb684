/*
 * Keeps a single WebSocket connection to the chat server and passes its life cycle and incoming
 * frames on to registered listeners. connect() opens the socket on a background thread: it stops
 * any earlier client factory, starts a new one, sends the session token as a cookie, and blocks on
 * the open future until the handshake ends. Each status change is stored in status, and
 * postStatus() sends it to every ConnectionDelegate through a runnable posted to the main thread.
 * Text and binary frames go straight to every MessageReceiver on the socket's own thread. onClose
 * records through shouldRetry whether a reconnect is wanted, and for some close codes it ends the
 * session.
 */
package ir.tortezo.app.components;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ir.tortezo.app.tortezo.MService;
import ir.tortezo.app.utils.TimeUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.Future;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClient;
import org.eclipse.jetty.websocket.WebSocketClientFactory;

public class ConnectionController implements WebSocket.OnTextMessage, WebSocket.OnBinaryMessage
{

    public static final String HOST = "wss://chat.example:8081/events/x";
    /**
     * Close codes the server can send; onClose checks ERR_NOT_ALLOWED, ERR_NOT_REGISTERED and
     * ERR_USER_NOT_FOUND.
     */
    public static final int ERR_RETRY = 4;
    public static final int ERR_NOT_REGISTERED = 5;
    public static final int ERR_USER_NOT_FOUND = 6;
    public static final int ERR_NOT_ALLOWED = 7;
    public static final int ERR_RETRY_LATER = 8;
    /**
     * Values held in status; postStatus maps each one except STATUS_DEFAULT to one
     * ConnectionDelegate callback, and STATUS_DEFAULT produces no callback.
     */
    public static final int STATUS_CLOSED = 3;
    public static final int STATUS_CONNECTED = 2;
    public static final int STATUS_ATTEMPING = 1;
    public static final int STATUS_FAILED = -1;
    public static final int STATUS_DEFAULT = 0;
    private static ConnectionController Instance;
    /**
     * Callers read this through shouldRetry(); onClose sets it false for close codes that end the
     * session and true for any other code.
     */
    private boolean shouldRetry = true;
    private WebSocketClient client;
    private int status = STATUS_DEFAULT;
    /**
     * The connection last taken from the open future, returned by getConnection().
     */
    private WebSocket.Connection con = null;
    /**
     * Result of client.open; sendMessage blocks on it, and the outer catch in connect cancels it
     * and sets it to null.
     */
    private Future<WebSocket.Connection> connection;
    private ArrayList<ConnectionDelegate> delegates = new ArrayList<>();
    private ArrayList<MessageReceiver> receivers = new ArrayList<>();
    /**
     * Bound to the main looper, so delegate callbacks run on the UI thread whichever thread
     * changed the status.
     */
    private Handler looper = new Handler(Looper.getMainLooper());
    private Thread taskThread;
    private WebSocketClientFactory factory;

    private ConnectionController()
    {

    }

    public static ConnectionController getInstance()
    {
        // The shared controller is created under the class lock on first use.
        ConnectionController localInstance = Instance;
        if (localInstance == null)
            synchronized (ConnectionController.class)
            {
                Instance = new ConnectionController();
                localInstance = Instance;
            }
        return localInstance;
    }

    public WebSocket.Connection getConnection()
    {
        return con;
    }

    public void connect()
    {

        Log.d("connect()", "called");

        // A new thread starts only when the status is default, closed or failed; an open or
        // in-progress connection is left as it is.
        if (status == STATUS_CONNECTED || status == STATUS_ATTEMPING) Log.d("connect()", "cannot connect");
        else
        {

            taskThread = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {

                        // When an earlier connection exists, its future is read again; if that
                        // socket is still open the thread returns without reconnecting, otherwise
                        // it goes on to build a new factory.
                        if (connection != null && con != null)
                            if ((con = connection.get()) != null)
                            {
                                Log.d("websocket", "already opened");
                                if(connection.get().isOpen()) return;
                            }

                        // the factory of an earlier, now closed connection is stopped first
                        if (factory != null) factory.stop();
                        factory = new WebSocketClientFactory();
                        factory.getSslContextFactory().setTrustAll(false);
                        // The factory is started before newWebSocketClient is called on it.
                        factory.start();

                        try
                        {
                            Log.d("websocket", "start attempting to " + HOST);

                            // Delegates hear of the attempt before the blocking open, so they can
                            // show progress while it waits.
                            status = STATUS_ATTEMPING;
                            postStatus();

                            client = factory.newWebSocketClient();

                            // The session token goes with the handshake as a cookie; the string
                            // concatenation turns it into text.
                            client.getCookies().put("token", "" + SessionUtils.get().getToken());

                            Log.d("websocket", "opening connection");

                            // Passing this controller as the handler routes onOpen, onMessage and
                            // onClose of the new socket here; get() then blocks this worker thread
                            // until the open succeeds or throws.
                            ConnectionController.this.connection = client.open(new URI(HOST), ConnectionController.this);
                            con = ConnectionController.this.connection.get();

                            Log.d("websocket", "connected");

                        } catch (Exception e)
                        {
                            // A failed open stops the new factory and reports STATUS_FAILED; the
                            // stop has its own try so an error there does not prevent the status
                            // update.
                            try
                            {
                                factory.stop();
                            } catch (Exception e1)
                            {
                                e1.printStackTrace();
                            }

                            Log.d("websocket", "failed");


                            e.printStackTrace();

                            status = STATUS_FAILED;
                            postStatus();
                        }
                    } catch (Exception e)
                    {
                        // Reached when the reuse check or the factory setup throws; the pending
                        // open is cancelled and dropped so the next connect starts fresh, and the
                        // cancel has its own try because connection may be null here.
                        status = STATUS_FAILED;
                        client = null;
                        try
                        {
                            connection.cancel(true);
                        } catch (Exception e1)
                        {
                            e1.printStackTrace();
                        }
                        connection = null;
                        postStatus();
                        e.printStackTrace();

                        Log.d("latani", "injas");
                    }
                }
            };

            taskThread.start();
        }
    }

    public void addDelegate(ConnectionDelegate del)
    {
        delegates.add(del);
    }

    /**
     * With postStatus true the new delegate is sent the current status at once, so a late listener
     * learns the state without waiting for a change.
     */
    public void addDelegate(ConnectionDelegate del, boolean postStatus)
    {
        addDelegate(del);
        if (postStatus) postStatus(del);
    }

    public void removeDelegate(ConnectionDelegate del)
    {
        try
        {
            delegates.remove(del);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void removeAllDelegates()
    {
        try
        {
            // Removing the list from itself empties it.
            delegates.removeAll(delegates);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void postStatus(final ConnectionDelegate del)
    {
        // status is read when the runnable runs on the main thread, not when it is posted; if it
        // changes in between, the later value is reported.
        looper.post(new Runnable()
        {
            @Override
            public void run()
            {
                switch (status)
                {
                    case STATUS_ATTEMPING:
                        del.onAttemp();
                        break;
                    case STATUS_CLOSED:
                        del.onDisconnected();
                        break;
                    case STATUS_CONNECTED:
                        del.onConnected();
                        break;
                    case STATUS_DEFAULT:
                        break;
                    case STATUS_FAILED:
                        del.onError();
                        break;
                }
            }
        });
    }

    public void postStatus()
    {
        // Each delegate gets its own posted runnable; an empty list posts nothing.
        for (ConnectionDelegate del : delegates)
            postStatus(del);
    }

    @Override
    public void onClose(int closeCode, String message)
    {
        Log.d("closed",""+closeCode+" => "+message);
        // Not-allowed, not-registered and user-not-found closes turn retrying off and destroy the
        // session; other codes, normal closes included, turn retrying on. Both paths then report
        // STATUS_CLOSED.
        if(closeCode == ERR_NOT_ALLOWED || closeCode == ERR_NOT_REGISTERED ||
                closeCode == ERR_USER_NOT_FOUND)
        {
            shouldRetry(false);
            SessionUtils.get().destroy();
        }else
        {
            if(closeCode == ERR_NOT_REGISTERED)
                MService.setAttemptionDate(TimeUtils.min(5));
            shouldRetry(true);
        }

        status = STATUS_CLOSED;
        postStatus();
    }

    @Override
    public void onOpen(WebSocket.Connection con)
    {
        // The connection argument is not used; the socket is reached later through the connection
        // future.
        status = STATUS_CONNECTED;
        postStatus();
    }

    @Override
    public void onMessage(String s)
    {
        Log.d("WebSocket --> onMessage()", "" + s);
        // Runs on the socket's thread; receivers are called directly, not posted to the main
        // looper.
        postMessageReceived(s);

    }

    @Override
    public void onMessage(byte[] bytes, int offset, int length)
    {
        postMessageReceived(bytes, offset, length);
    }

    public void sendMessage(String s) throws Exception
    {
        Log.d("WebSocket ---> sendMessage", "" + s);
        // get() blocks until the open finishes, and the exceptions it throws, or a null connection
        // before any connect, reach the caller.
        connection.get().sendMessage(s);
        Log.d("WebSocket ---> message sent", "" + s);
    }

    public void sendMessage(byte[] body) throws Exception
    {
        // The whole array is sent as one binary frame starting at offset 0.
        connection.get().sendMessage(body, 0, body.length);
    }

    public void addMessageReceiver(MessageReceiver receiver)
    {
        receivers.add(receiver);
    }

    public void removeMessageReceiver(MessageReceiver receiver)
    {
        try
        {
            receivers.remove(receiver);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void postMessageReceived(String text)
    {
        // Receivers are called in the order they were added, on the calling thread.
        for (MessageReceiver receiver : receivers)
            receiver.onMessageReceived(text);

    }

    public void postMessageReceived(byte[] data, int offset, int len)
    {
        for (MessageReceiver receiver : receivers)
            receiver.onMessageReceived(data, offset, len);
    }

    public void shouldRetry(boolean value)
    {
        shouldRetry = value;
    }

    public boolean shouldRetry()
    {
        return shouldRetry;
    }

    public int getStatus()
    {
        return status;
    }

    public boolean isConnected()
    {
        return status == STATUS_CONNECTED;
    }

    /**
     * Takes frames as they arrive; the binary form gets the buffer as passed by the socket, with
     * offset and length marking the payload.
     */
    public static interface MessageReceiver
    {
        void onMessageReceived(String message);

        void onMessageReceived(byte[] data, int offset, int len);
    }

    /**
     * Status callbacks, which postStatus posts to the main thread: onAttemp for STATUS_ATTEMPING,
     * onConnected, onDisconnected for STATUS_CLOSED and onError for STATUS_FAILED.
     */
    public static interface ConnectionDelegate
    {
        void onAttemp();

        void onConnected();

        void onDisconnected();

        void onError();
    }

}
