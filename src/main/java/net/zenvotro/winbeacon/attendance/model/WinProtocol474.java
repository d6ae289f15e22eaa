/*
 * Reports a sign-in or sign-out check as a POST, carrying the proximity strings, the battery level
 * and the device clock, and keeps the server's timestamp from the reply. The constructor fixes
 * every field except the time, which getRequestInfo reads when it is called. getServerTimeStamp
 * stays 0 until a reply with mError 0 and a readable "timestamp" arrives.
 */
package net.zenvotro.winbeacon.attendance.model;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONArray;
import org.json.JSONObject;

public class WinProtocol474 extends WinProtocolBase {

	// 签到检测
	private final static int IN = 1;
	// 签退检测
	private final static int OUT = 2;
	
	private int mCheckType;
	
	private String[] mProximities;
	
	private int mBattery;
	
	private long mServerTimeStamp;
	
	public WinProtocol474(Context ctx, String[] proximities, boolean bCheckIn, int battery) {
		super(ctx);
		PROTOCOL_ID = 474;
		mProximities = proximities;
		mBattery = battery;
		// true sends checktype 1 and false sends 2.
		if (bCheckIn)
			mCheckType = IN;
		else
			mCheckType = OUT;
	}

	@Override
	public String getRequestInfo() {
		JSONObject json = new JSONObject();
		try {	
			json.put("checktype", mCheckType);	
			JSONArray jsonArr = new JSONArray();
			if (mProximities != null) {
				for (int i = 0; i < mProximities.length; i++)
					jsonArr.put(mProximities[i]);
			}
			json.put("proximity", jsonArr);
			json.put("battery", mBattery);
			// Sent in milliseconds here, while WinProtocol475 sends seconds.
			json.put("timestamp", System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	public void onResult(int type, Response resp, String errorMessage) {
		if (resp.mError == 0) {
			try {
				JSONObject json = new JSONObject(resp.mContent);
				// A missing or non-numeric "timestamp" throws before the assignment, so the
				// earlier value stays.
				mServerTimeStamp = json.getLong("timestamp");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getProtocalType() {
		return POST;
	}
	
	public long getServerTimeStamp() {
		return mServerTimeStamp;
	}

}
