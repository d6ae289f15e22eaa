/*
 * Builds the protocol-158 GET request carrying a phone number, an invite code, a location value
 * and the device identifier. getRequestInfo is the only method with content, and the reply is not
 * read here.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;
import android.telephony.TelephonyManager;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONException;
import org.json.JSONObject;

public class WinProtocol158 extends WinProtocolBase {
	
	private static final String DEVICEID = "deviceid"; 
	private static final String INVITECODE = "invitecode";
	private static final String MOBILE = "mobile";
	private static final String POI = "poi";
	private static final String P = "p";
	private static final String SENDNUM = "sendnum";
	
	
	private String mPhoneNum;
	private String mInvitecode;
	private String mPoi;
	/**
	 * Kept so that getRequestInfo can reach the telephony service when the request is built.
	 */
	private Context mCt;
	
	public WinProtocol158(Context ct, String phonenum, String invitecode, String poi){
		super(ct);
		PROTOCOL_ID = 158;
		mPhoneNum = phonenum;
		mInvitecode = invitecode;
		mPoi = poi;
		mCt = ct;
	}

	@Override
	public void onResult(int protocolType, Response response, String errorMessage) {
		
	}

	@Override
	public String getRequestInfo() {
		JSONObject request = new JSONObject();
		try{
			request.put(MOBILE, mPhoneNum);
			request.put(INVITECODE, mInvitecode);
			// The same phone number goes under both mobile and sendnum.
			request.put(SENDNUM, mPhoneNum);
			// Reading the device id can throw SecurityException without the phone-state
			// permission. It is caught here so that poi and p are still added and the request is
			// still built without deviceid.
			try {
				request.put(DEVICEID, ((TelephonyManager) mCt.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			request.put(POI, mPoi);
			request.put(P, "Android");

		} catch (JSONException e){
			// A JSONException keeps the keys put before it, and that partial object is still
			// returned.
			e.printStackTrace();
		}
		
		return request.toString();
	}
	
	@Override
	public int getProtocalType() {
		return GET;
	}

}
