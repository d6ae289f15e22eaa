/*
 * Keeps one WebSocket connection from the device to the box host open for the app, and hands each
 * incoming frame to bound clients by message type. Clients bind through the AIDL stub to send text
 * and to register IServiceCallback objects per type. onStartCommand builds the URI and connects,
 * reconnects or switches host. The connection handler then drives status notifications, a
 * five-second keep-alive and a growing retry delay through MyHandler. The connection, handler,
 * URI, retry count and connection handler are static and outlive one service instance, while the
 * ready flag and callback table belong to the instance.
 */
package elvonex.net.zenvotro.wincrm.component.ws.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.zenvotro.winbase.constant.WinBaseConstant;
import net.zenvotro.winbase.mobileinfo.HardwareInfo;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.property.WinProperty;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.ws.WsManager;
import elvonex.net.zenvotro.wincrm.frame.chat.websocket.WebSocketConnection;
import elvonex.net.zenvotro.wincrm.frame.chat.websocket.WebSocketConnectionHandler;
import elvonex.net.zenvotro.wincrm.frame.chat.websocket.WebSocketException;

public class WebSocketService extends Service {

    private static final String TAG = WebSocketService.class.getSimpleName();
    /**
     * Sent as the type query parameter of the connect URI built in initWsUri.
     */
    private static final int WEBSOCKET_TYPE = 203;
    /**
     * These what-codes are shared by MyHandler and every removeMessages call, so a new code must
     * also be cleared in onDestroy and on logout to be cancelled there.
     */
    private static final int MSG_RETRY_CONNECTION = 0;
    private static final int MSG_DO_CONNECTION = 1;
    private static final int MSG_KEEP_ALIVE = 2;

    /**
     * Static, so a later instance of the service finds the connection left by an earlier one;
     * every code path that drops it also sets it to null, and onStartCommand and MSG_DO_CONNECTION
     * treat null as "create a new one".
     */
    private static WebSocketConnection sConnection;
    private static MyHandler mHandler;
    
    /**
     * Last URI used to connect; onStartCommand compares it with a freshly built URI to decide
     * between reconnecting and switching hosts.
     */
    private static String mWsUri;
    /**
     * Base retry delay in milliseconds; the delay grows by this much per failed attempt, up to
     * RETRY_TIMES steps.
     */
    private static int RETRY_INTERVAL = 5000;
    private static int RETRY_TIMES = 20;
    /**
     * Count of retries since the last successful open; reset to 0 in onOpen.
     */
    private static int mRetryTimes = 0;

    /**
     * True only between onOpen and onClose; gates both sendUpdate and the keep-alive ping,
     * independently of isConnected().
     */
    private boolean mIsReady = false;
    /**
     * Period of the keep-alive ping, also reused as the retry delay when a reconnect attempt
     * throws.
     */
    private static long KEEP_ALIVE_INTERVAL = 5 * 1000;

    /**
     * Callback lists keyed by message type, guarded by synchronizing on the array itself; the
     * lists are CopyOnWriteArrayList so dispatch can iterate them outside the lock.
     */
    private final SparseArray<List<IServiceCallback>> mCallbacks = new SparseArray<List<IServiceCallback>>();

    @Override
    public void onCreate() {
        super.onCreate();

        // Both handlers are recreated on every onCreate because onDestroy clears the connection
        // handler and empties the message queue.
        mHandler = new MyHandler(this);
        mWSCHandler = new MyWSConnectionHandler();
        
        // One receiver covers both the logout action and the navigation-change action; onDestroy
        // must unregister it.
        IntentFilter filter = new IntentFilter(this.getString(R.string.loginout_broadcast_intent));
        filter.addAction(WinBaseConstant.getNaviChangeAction());
        this.registerReceiver(mReceiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(mReceiver);
        // Clearing all queued messages stops the keep-alive loop and any pending retry, which
        // would otherwise keep rescheduling themselves.
        mHandler.removeCallbacksAndMessages(null);
        if (null != sConnection) {
            if (sConnection.isConnected()) {
                sConnection.disconnect();
            }
            sConnection = null;
        }
        mWSCHandler = null;
        
    }
    
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// The URI is rebuilt on every start, so a changed BOX_HOST or device id is picked up
    	// without restarting the service.
    	String wsurl = initWsUri();
		// No previous URI or no connection, for example on first start or after logout: open a
		// fresh connection.
		if (mWsUri == null || sConnection == null) {
            mWsUri = wsurl;
            sConnection = new WebSocketConnection();
            try {
                sConnection.connect(mWsUri, mWSCHandler);
            } catch (WebSocketException e) {
                Log.e(TAG, "failed connect the ws", e);
            }
		} else {
			// Same host: only reconnect when the link is down, first cancelling queued retries so
			// they do not fire a second attempt on top of this one.
			if (mWsUri.equals(wsurl)) {
                if (!sConnection.isConnected()) {
                    mHandler.removeMessages(MSG_DO_CONNECTION);
                    mHandler.removeMessages(MSG_RETRY_CONNECTION);
                    sConnection.reconnect();
                }
			} else {
                // Host changed: drop pending retries, close the old socket and connect the same
                // connection object to the new URI.
                mWsUri = wsurl;
                
                mHandler.removeMessages(MSG_DO_CONNECTION);
                mHandler.removeMessages(MSG_RETRY_CONNECTION);
                sConnection.disconnect();
                try {
                    sConnection.connect(mWsUri, mWSCHandler);
                } catch (WebSocketException e) {
                    Log.e(TAG, "failed connect the ws", e);
                }
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
    
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null != action) {
                // Logout cancels every handler message, including the keep-alive, before dropping
                // the connection; the next onStartCommand then sees a null connection and connects
                // from scratch.
                if (action.equals(getString(R.string.loginout_broadcast_intent))) {
                    Log.d(TAG, "receive logout");

                    mHandler.removeMessages(MSG_RETRY_CONNECTION);
                    mHandler.removeMessages(MSG_DO_CONNECTION);
                    mHandler.removeMessages(MSG_KEEP_ALIVE);

                    if (null != sConnection) {
                        if (sConnection.isConnected()) {
                            sConnection.disconnect();
                        }
                        sConnection = null;
                    }
                } else if (action.equals(WinBaseConstant.getNaviChangeAction())) {
                    String key = intent.getStringExtra("navi_key");
                    if (null != key) {
                        // Switching to the "message" tab closes the connection but, unlike logout,
                        // leaves queued handler messages in place; a pending MSG_DO_CONNECTION
                        // finds the connection null and creates a new one.
                        if (key.equals("message")) {
                            if (null != sConnection) {
                                if (sConnection.isConnected()) {
                                    sConnection.disconnect();
                                }
                                sConnection = null;
                            }
                        }
                    }
                }
            }
        }
    };

    
    private final IWebSocketInterface.Stub mBinder = new IWebSocketInterface.Stub() {

        @Override
        public void sendUpdate(int type, String info) throws RemoteException {
            // A missing connection only logs; the call returns without error to the remote client.
            if (null == sConnection) {
                Log.e(TAG, "connection is not connected.");
            } else {
                // A disconnected socket is only logged here; whether the text is sent depends
                // solely on mIsReady below.
                if (!sConnection.isConnected()) {
                    Log.e(TAG, "connection is not connected.");
                }
                
                if (true == mIsReady) {
                    Log.d(TAG, info);
                    sConnection.sendTextMessage(info);
                } else {
                    Log.e(TAG, "the socket is not opened, please check it...");
                }
            }
        }

        @Override
        public boolean isValid() throws RemoteException {
            // Reports the live socket state, which can differ from mIsReady, for example before
            // onOpen has run.
            return null != sConnection && sConnection.isConnected();
        }

        @Override
        public void setCallback(int type, IServiceCallback callback) throws RemoteException {
            // The same callback is kept once per type; one callback registered for two types is
            // stored in both lists and receives messages of either type.
            synchronized (mCallbacks) {
        	List<IServiceCallback> callbacks = mCallbacks.get(type);
            if (null == callbacks) {
                // A copy-on-write list lets notify methods iterate without the lock while clients
                // add or remove callbacks concurrently.
                callbacks = new CopyOnWriteArrayList<IServiceCallback>();
                mCallbacks.put(type, callbacks);
            }
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
            }
        }

        @Override
        public void removeCallback(int type, IServiceCallback callback) throws RemoteException {
            synchronized (mCallbacks) {
        	List<IServiceCallback> callbacks = mCallbacks.get(type);
            if (null != callbacks) {
                // An empty list stays in the table after its last callback is removed, which makes
                // text and binary dispatch fall through to the broadcast branch.
                if (callbacks.contains(callback)) {
                    callbacks.remove(callback);
                }
            }
            }
        }

    };

    private String initWsUri() {
        HardwareInfo hardware = new HardwareInfo(this);
        String imei = hardware.getDeviceID();
        // the box host: config.properties BOX_HOST ("host" or "host:port"), 10.10.10.1 on a real box
        String host = WinProperty.getInstance().getParameter("BOX_HOST", "10.10.10.1").split(":")[0];
        String wsUri = "ws://" + host + ":8091/boxplugin/connect" + "?type=" + WEBSOCKET_TYPE
                + "&imei=" + imei;

        return wsUri;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returns the live list, not a copy; callers iterate it without the lock and may remove dead
     * entries from it directly.
     */
    private List<IServiceCallback> getCallbacks(int type) {
        synchronized (mCallbacks) {
            return mCallbacks.get(type);
        }
    }

    private void notifyStatus(int status) {
        SparseArray<List<IServiceCallback>> all;
        synchronized (mCallbacks) {
            // The clone is shallow: callbacks are invoked outside the lock, but removeAll below
            // still edits the real per-type lists.
            all = mCallbacks.clone();
        }
		int n = all.size();
        for (int i = 0; i < n; i++) {
        	List<IServiceCallback> callbacks = all.valueAt(i);
            List<IServiceCallback> deadcbs = new ArrayList<IServiceCallback>();
            if (null != callbacks) {
                if (callbacks.size() > 0) {
                    for (IServiceCallback cb : callbacks) {
                        try {
                            cb.onStatusChanged(status);
                        } catch (Exception e) {
                            Log.e(TAG, "failed to callback status changed", e);
                            // Only DeadObjectException drops a callback here; other failures keep
                            // it registered for the next status change.
                            if (e instanceof DeadObjectException) {
                                deadcbs.add(cb);
                            }
                        }
                    }
                    if (deadcbs.size() > 0) {
                        callbacks.removeAll(deadcbs);
                    }
                }
            }
        }

        // The status is always broadcast as well, after every callback, whether or not any
        // callback is registered.
        Intent intent = new Intent();
        intent.setAction(WsManager.ACTION_STATUS_CHANGED);
        intent.putExtra(WsManager.EXTRA_STATUS, status);
        WebSocketService.this.sendBroadcast(intent);
    }

    private void notifyMessage(String msg) {
        JSONObject js;
        try {
            // Text that is not a JSON object is logged and dropped without reaching any callback
            // or broadcast.
            js = new JSONObject(msg);
        } catch (JSONException e) {
            Log.e(TAG, "failed to parse the msg to json object", e);
            return;
        }

        int type;
        if (js.has("type")) {
            try {
                // A "type" field that is present but not an int also drops the message.
                type = js.getInt("type");
            } catch (JSONException e) {
                Log.e(TAG, "failed to get the the type from the json object", e);
                return;
            }

            // For {"type":5,...} only callbacks registered for type 5 get the raw text; callbacks
            // of other types never see it.
            List<IServiceCallback> callbacks = getCallbacks(type);
            List<IServiceCallback> deadcbs = new ArrayList<IServiceCallback>();
            if (null != callbacks) {
                if (callbacks.size() > 0) {
                    for (IServiceCallback cb : callbacks) {
                        try {
                            cb.onTextMsg(msg);
                        } catch (Exception e) {
                            Log.e(TAG, "failed to callback text msg received", e);
                            // Unlike status and binary dispatch, any exception from a text
                            // callback unregisters that callback, not just a dead binder.
                            deadcbs.add(cb);
                        }
                    }
                    if (deadcbs.size() > 0) {
                        callbacks.removeAll(deadcbs);
                    }
                } else {
                    // With no callback for the type, the text is broadcast inside this package so
                    // in-process receivers can still handle it.
                    Intent intent = new Intent();
                    intent.setAction(WsManager.ACTION_MSG_RECEIVED);
                    intent.setPackage(WebSocketService.this.getPackageName());
                    intent.putExtra(WsManager.EXTRA_MSG, msg);
                    WebSocketService.this.sendBroadcast(intent);
                }
            } else {
                Intent intent = new Intent();
                intent.setAction(WsManager.ACTION_MSG_RECEIVED);
                intent.setPackage(WebSocketService.this.getPackageName());
                intent.putExtra(WsManager.EXTRA_MSG, msg);
                WebSocketService.this.sendBroadcast(intent);
            }
        } else {
            // messages without a type go to the callbacks registered for type 531
        	List<IServiceCallback> callbacks = getCallbacks(ParserConstants.ACTION_TYPE_531_RECV_MESSAGE);
            List<IServiceCallback> deadcbs = new ArrayList<IServiceCallback>();
            if (null != callbacks) {
                if (callbacks.size() > 0) {
                    for (IServiceCallback cb : callbacks) {
                        try {
                            cb.onTextMsg(msg);
                        } catch (Exception e) {
                            Log.e(TAG, "failed to callback text msg received", e);
                            deadcbs.add(cb);
                        }
                    }
                    if (deadcbs.size() > 0) {
                        callbacks.removeAll(deadcbs);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction(WsManager.ACTION_MSG_RECEIVED);
                    intent.setPackage(WebSocketService.this.getPackageName());
                    intent.putExtra(WsManager.EXTRA_MSG, msg);
                    WebSocketService.this.sendBroadcast(intent);
                }
            } else {
                Intent intent = new Intent();
                intent.setAction(WsManager.ACTION_MSG_RECEIVED);
                intent.setPackage(WebSocketService.this.getPackageName());
                intent.putExtra(WsManager.EXTRA_MSG, msg);
                WebSocketService.this.sendBroadcast(intent);
            }
        }
    }

    private void notifyMessage(byte[] msg) {
        // Frames shorter than the 32-byte header are discarded and only logged at verbose level.
        if (msg.length < 32) {
            Log.v(TAG, "received invalid binary message");
        } else {
            // the message type is the first int of the 32-byte header
            ByteBuffer headBuffer = ByteBuffer.allocate(32);
            headBuffer.put(msg, 0, 32);
            headBuffer.rewind();
            // ByteBuffer reads big-endian by default, so header bytes 00 00 00 07 give type 7.
            int type = headBuffer.getInt();
            List<IServiceCallback> callbacks = getCallbacks(type);
            List<IServiceCallback> deadcbs = new ArrayList<IServiceCallback>();
            if (null != callbacks) {
                if (callbacks.size() > 0) {
                    for (IServiceCallback cb : callbacks) {
                        try {
                            // Each callback receives the whole frame, header included, and has to
                            // skip the 32 header bytes itself.
                            cb.onBinaryMsg(msg);
                        } catch (Exception e) {
                            Log.e(TAG, "failed to callback text msg received", e);
                            if (e instanceof DeadObjectException) {
                                deadcbs.add(cb);
                            }
                        }
                    }
                    if (deadcbs.size() > 0) {
                        callbacks.removeAll(deadcbs);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction(WsManager.ACTION_MSG_RECEIVED);
                    intent.setPackage(WebSocketService.this.getPackageName());
                    // The byte array is put into the intent as-is, under the same extra key used
                    // for text messages.
                    intent.putExtra(WsManager.EXTRA_MSG, msg);
                    WebSocketService.this.sendBroadcast(intent);
                }
            } else {
                Intent intent = new Intent();
                intent.setAction(WsManager.ACTION_MSG_RECEIVED);
                intent.setPackage(WebSocketService.this.getPackageName());
                intent.putExtra(WsManager.EXTRA_MSG, msg);
                WebSocketService.this.sendBroadcast(intent);
            }
        }
    }

    /**
     * Static and cleared in onDestroy; onStartCommand and MSG_DO_CONNECTION pass whatever it holds
     * to connect.
     */
    private static MyWSConnectionHandler mWSCHandler;
    
    private class MyWSConnectionHandler extends WebSocketConnectionHandler {

        @Override
        public void onOpen() {
            Log.d(TAG, "===============================websocket has been opened.");

            // Listeners are notified before mIsReady is set, so a client that calls sendUpdate
            // inside onStatusChanged is still refused.
            notifyStatus(WsManager.STATUS_CONNECTED);
            mIsReady = true;
            mRetryTimes = 0;
            // Starts the keep-alive loop, which reschedules itself every KEEP_ALIVE_INTERVAL until
            // a close, logout or destroy removes it.
            mHandler.sendEmptyMessage(MSG_KEEP_ALIVE);
        }

        @Override
        public void onClose(int code, String reason) {
            Log.d(TAG, "===============================websocket has been closed. code: " + code + " reason: "
                    + reason);
            notifyStatus(WsManager.STATUS_DISCONNECT);
            mIsReady = false;

            mHandler.removeMessages(MSG_KEEP_ALIVE);

            // Any close code other than 1 starts the backoff retry; code 1 leaves the connection
            // closed.
            if (1 != code) {
                mHandler.sendEmptyMessage(MSG_RETRY_CONNECTION);
            }
        }

        @Override
        public void onTextMessage(String msg) {
            Log.d(TAG, "===============================receive the socket message..." + msg);
            
            notifyMessage(msg);
        }

        @Override
        public void onRawTextMessage(byte[] payload) {
            // Raw text frames are only logged and never dispatched to callbacks or broadcasts.
            try {
                Log.d(TAG, "===============================receive the socket raw message..."
                        + new String(payload, "UTF-8").toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBinaryMessage(byte[] payload) {
            try {
                // The binary payload is logged as UTF-8 text before dispatch, whatever its
                // content.
                Log.d(TAG, "===============================receive the socket binary message..."
                        + new String(payload, "UTF-8").toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            
            notifyMessage(payload);
        }
    };

    /**
     * Static with a weak reference so queued delayed messages do not keep a destroyed service
     * alive; a message that finds the service collected is ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<WebSocketService> mService;

        public MyHandler(WebSocketService service) {
            mService = new WeakReference<WebSocketService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            WebSocketService service = mService.get();
            if (null != service) {
                switch (msg.what) {
                    case MSG_RETRY_CONNECTION:
                        // Linear backoff: the first retry waits 5 s, the second 10 s, and from the
                        // twentieth on the wait stays at 20 × 5000 = 100 s.
                        mRetryTimes++;
                        if (mRetryTimes >= RETRY_TIMES) {
                            mRetryTimes = RETRY_TIMES;
                        }
                        // A retry only schedules the attempt; the next retry comes from onClose
                        // calling back here, and onOpen resets the counter.
                        sendEmptyMessageDelayed(MSG_DO_CONNECTION, mRetryTimes * RETRY_INTERVAL);
                        break;
                    case MSG_DO_CONNECTION:
                        try {
							Log.e(TAG, "***************try to reconnect to the websocket again...");
							if (null == service) {
								return;
							}
		                    // An existing connection is reused with reconnect(); only after logout
		                    // or a navigation change has nulled it is a new one built from the
		                    // stored mWsUri.
		                    if (null != sConnection) {
		                        sConnection.reconnect();
		                    } else {
		                        sConnection = new WebSocketConnection();
		                        try {
		                            sConnection.connect(mWsUri, mWSCHandler);
		                        } catch (WebSocketException e) {
		                            Log.e(TAG, "failed connect the ws", e);
		                        }
		                    }
                        } catch (Exception e) {
                        	Log.e(TAG, "failed to connection to the websocket service", e);
                        	// Only an unexpected exception schedules another attempt here, at the
                        	// fixed keep-alive interval rather than the backoff delay.
                        	sendEmptyMessageDelayed(MSG_DO_CONNECTION, KEEP_ALIVE_INTERVAL);
                        }
                        break;
                    case MSG_KEEP_ALIVE:
                        // The ping is a single zero byte sent as a binary frame, and only while
                        // the socket is open.
                        if (service.mIsReady && null != sConnection) {
                            sConnection.sendBinaryMessage(new byte[]{0});
                        }
                        // The loop keeps rescheduling even when not ready, so it runs until its
                        // messages are removed.
                        sendEmptyMessageDelayed(MSG_KEEP_ALIVE, KEEP_ALIVE_INTERVAL);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
