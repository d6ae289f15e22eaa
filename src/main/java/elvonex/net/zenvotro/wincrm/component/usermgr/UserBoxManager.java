/*
 * Sends the box-protocol 11177 login request for a code and user, reporting its result straight to
 * the caller's listener.
 */
package elvonex.net.zenvotro.wincrm.component.usermgr;

import android.content.Context;

import net.zenvotro.winbase.box.protocol.BoxProtocolBase;

import elvonex.net.zenvotro.wincrm.component.protocol.WinBoxProtocol11177;

public class UserBoxManager {
	
	public static final String TAG = UserBoxManager.class.getSimpleName();
	public static final boolean DEBUG = true;
	private static UserBoxManager sBoxManager;
	
	private Context mContext;
	
	public UserBoxManager(Context ctx) {
		
		mContext = ctx.getApplicationContext();
	}
	
	/**
	 * Synchronized lazy singleton holding the application context; the public constructor still
	 * allows separate instances.
	 */
	public static synchronized UserBoxManager getUserBoxManager(Context ctx) {
		if (sBoxManager == null) {
			sBoxManager = new UserBoxManager(ctx);
		}
		return sBoxManager;
	}
	
    public void userLogin11177(String code, String user, BoxProtocolBase.IResultListener listener) {
		
    	WinBoxProtocol11177 protocal = null;
    	protocal = new WinBoxProtocol11177(mContext, code, user);
    	// The listener is attached before sending so the result has somewhere to go.
    	protocal.setListener(listener);
    	protocal.sendRequest();

	}

}
