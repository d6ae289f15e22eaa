/*
 * Sends the proximity strings as a GET request and turns the reply's "beacons" array into
 * SimpleBeaconDevice objects. getRequestInfo builds the body from the array given to the
 * constructor, and onResult fills the list that getBeaconsList returns, so that list only has
 * content after a successful result.
 */
package net.zenvotro.winbeacon.attendance.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbeacon.indoornavi.model.SimpleBeaconDevice;

import org.json.JSONArray;
import org.json.JSONObject;

public class WinProtocol368 extends WinProtocolBase {

	private final static String PROXIMITIES = "proximity";

	private List<SimpleBeaconDevice> mDevices = new ArrayList<SimpleBeaconDevice>();
	private String [] mProximities;

	public WinProtocol368(Context ctx, String[] proximities) {
		super(ctx);
		PROTOCOL_ID = 368;
		mProximities = proximities;
	}
	
	@Override
	public void onResult(int type, Response resp, String errorMessage) {
		
		if (resp.mError == 0) {
			// The list is emptied only when mError is 0, so a failed response keeps the previous
			// devices. If parsing throws partway, the list keeps the devices added before the
			// failure.
			mDevices.clear();
			try {
				JSONObject json = new JSONObject(resp.mContent);
				JSONArray jsonArr = json.getJSONArray("beacons");
				for (int i = 0; i < jsonArr.length(); i++) {
					mDevices.add(SimpleBeaconDevice.parse(jsonArr.getJSONObject(i)));
				}
	        } catch(Exception e) {
	        	e.printStackTrace();
	        }
		}
	}

	@Override
	public String getRequestInfo() {
		
		JSONObject json = new JSONObject();
		try {	
			JSONArray proximitiesJsonArr = new JSONArray();
			// A null array still sends an empty "proximity" array instead of leaving the key out.
			if (mProximities != null) {
				for (String proximity : mProximities) {
					proximitiesJsonArr.put(proximity);
				}
			}
			json.put(PROXIMITIES, proximitiesJsonArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}

	@Override
	public int getProtocalType() {
		return GET;
	}
	
	/**
	 * Returns the field itself, so the caller's reference is cleared and refilled by the next
	 * successful onResult.
	 */
	public List<SimpleBeaconDevice> getBeaconsList() {
		return mDevices;
	}
}
