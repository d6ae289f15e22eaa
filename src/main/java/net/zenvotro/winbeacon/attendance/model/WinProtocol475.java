/*
 * Posts an enter time, an exit time and the battery level together with the current time in
 * seconds. It records the server's timestamp from a reply whose mError is 0. The enter and exit
 * values are sent exactly as they were passed in.
 */
package net.zenvotro.winbeacon.attendance.model;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

public class WinProtocol475 extends WinProtocolBase {

	private long mEnterTime;
	private long mExitTime;
	private int mBattery;
	private long mServerTimeStamp;

	public WinProtocol475(Context ctx, long enterTime, long exitTime, int battery) {
		super(ctx);
		PROTOCOL_ID = 475;
		mEnterTime = enterTime;
		mExitTime = exitTime;
		mBattery = battery;
	}

	@Override
	public String getRequestInfo() {
		JSONObject json = new JSONObject();
		try {	
			json.put("entertimestamp", mEnterTime);
			json.put("exittimestamp", mExitTime);
			// Integer division gives whole seconds; for example 5,123 ms is sent as 5.
			json.put("timestamp", System.currentTimeMillis() / 1000);
			json.put("battery", mBattery);
		} catch (Exception e) {}
		return json.toString();
	}

	@Override
	public void onResult(int type, Response resp, String errorMessage) {
		if (resp.mError == 0) {
			try {
				JSONObject json = new JSONObject(resp.mContent);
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
