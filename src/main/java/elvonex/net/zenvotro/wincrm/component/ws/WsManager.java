package elvonex.net.zenvotro.wincrm.component.ws;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import elvonex.net.zenvotro.wincrm.component.ws.service.IServiceCallback;
import elvonex.net.zenvotro.wincrm.component.ws.service.IWebSocketInterface;
import elvonex.net.zenvotro.wincrm.component.ws.service.WebSocketService;

/**
 * This class manage the web socket communication.
 */
public final class WsManager {
	
	private static final String TAG = WsManager.class.getSimpleName();
	
	/** status **/
	public static final int STATUS_DISCONNECT = 0;
	public static final int STATUS_CONNECTING = 1;  
	public static final int STATUS_CONNECTED = 2;
	
	/** broadcast **/
	public static final String ACTION_STATUS_CHANGED = "elvonex.net.zenvotro.wincrm.ACTION_WS_STATUS_CHANGED";
	public static final String ACTION_MSG_RECEIVED = "elvonex.net.zenvotro.wincrm.ACTION_WS_MSG_RECEIVED";
	public static final String EXTRA_STATUS = "status";
	public static final String EXTRA_MSG = "msg";
		
	/**
	 * Static, so every instance shares one binding. It stays null until onServiceConnected runs,
	 * and calls made before then are logged and dropped.
	 */
	private static IWebSocketInterface sWsService;
	private IServiceCallback mCallback;
	private Context mContext;
	
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        	sWsService = IWebSocketInterface.Stub.asInterface(service);
        }

        public void onServiceDisconnected(ComponentName className) {
        	// Called when the service process goes away. With BIND_AUTO_CREATE, onServiceConnected
        	// is delivered again once the service restarts.
        	sWsService = null;
        }
    };

	
    /**
     * Private constructor.
     * @param context The Context
     */
    private WsManager(Context context) {
    	mContext = context;
    	bindService(context);
    }
    
    /**
     * Initialization
     * @param context
     * @return The instance of WsManager
     */
    public static WsManager newInstance(Context context) {
    	return new WsManager(context);
    }
	
    /**
     * Sets callback.
     * @param type Which type want to be notified.
     * @param callback The callback instance.
     */
    public synchronized void setCallback(int type, WsCallback callback) {
    	// Binding is asynchronous, so this is still null right after newInstance returns.
    	if (null == sWsService) {
        	Log.d(TAG, "service not bind yet.");
    	} else {
	        try {
	        	// set the callback. 
	        	// if the callback is null, try to remove the callback.
	        	if (null == callback) {
	        		// Only the relay this instance registered last can be removed. The type passed
	        		// here is not checked against the one used to register it.
	        		if (null != mCallback) {
	        			sWsService.removeCallback(type, mCallback);
	        			mCallback = null;
	        		} else {
	        			Log.d(TAG, "setCallback():not set callback before.");
	        		}
	        	} else {
	        		// Must run on a thread that has a Looper, because the relay creates its
	        		// Handler in its constructor.
	        		mCallback = createRelay(callback);
	        		sWsService.setCallback(type, mCallback);
	        	}
	        } catch (RemoteException e) {
	            Log.e(TAG, "failed to add the call back", e);
	        }
    	}
    }
    
    /**
     * Checks if the websocket is valid.
     * @return True if the service is on. False for otherwise.
     */
    public synchronized boolean isValid() {
    	// Returns false both when the service is unbound and when the remote call fails.
    	boolean res = false;
    	if (null != sWsService) {
	        try {
	        	res = sWsService.isValid();
	        } catch (RemoteException e) {
	            Log.e(TAG, "failed to get the ws service status", e);
	        }
    	}
        return res;
    }
    
    /**
     * Sends message to the remote service.
     * @param type The message type to send.
     * @param msg The message to send.
     */
    public synchronized void sendUpdate(int type, String msg) {
    	if (null == sWsService) {
        	Log.d(TAG, "service not bind yet.");
    	} else {
	        try {
	        	sWsService.sendUpdate(type, msg);
	        } catch (RemoteException e) {
	            Log.e(TAG, "failed to send the info to the remote.", e);
	        }
    	}
    }
    
    private void bindService(Context context) {
        // Skipped once any instance holds a service, because sWsService is shared.
        if (sWsService == null) {
            mContext = context.getApplicationContext();
            Intent intent = new Intent(mContext, WebSocketService.class);
            mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }
    
    private CallbackRelay createRelay(WsCallback callback) {
    	return (null == callback) ? null : new CallbackRelay(callback);
    }
    
    /**
     * Forwards the remote callbacks to the wrapped callback on the creating thread.
     */
    private class CallbackRelay extends IServiceCallback.Stub {
    	
    	private Handler mHandler;
    	private WsCallback mCallback;
    	
    	public CallbackRelay(WsCallback callback) {
    		mCallback = callback;
    		// Binds to the Looper of the calling thread. Remote callbacks arrive on binder threads
    		// and are posted back to that thread.
    		mHandler = new Handler();
    	}

		@Override
		public void onStatusChanged(final int status) throws RemoteException {
			
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mCallback.onStatusChanged(status);
				}
			});
		}

		@Override
		public void onTextMsg(final String message) throws RemoteException {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mCallback.onTextMsg(message);
				}
			});
		}

		@Override
		public void onBinaryMsg(final byte[] message) throws RemoteException {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mCallback.onBinaryMsg(message);
				}
			});
		}
    	
    };
    
}
