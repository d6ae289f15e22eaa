/*
 * Sends a single protocol-373 request for the given user name. It reports the parsed BeaconPoi
 * list on success, or a bare failure, through OnRequest373CallBack. Each run() builds a new
 * WinProtocol373, so the runnable can be posted again to repeat the request.
 */
package elvonex.net.zenvotro.wincrm.frame.beaconmgr.support;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbeacon.sdk.WinBeacon;

import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol373;

public class Requset373Runnable implements Runnable {

	Activity mActivity;
	List<WinBeacon> mBeaconList;
	List<BeaconDevice> mBeaconDeviceList;

	boolean isActive;

	OnRequest373CallBack mOnRequestCallBack;
	int mReqeustCount;
	String userName;

	public Requset373Runnable(Activity activity, OnRequest373CallBack onRequestCallBack, String username) {
		mActivity = activity;
		userName = username;
		mOnRequestCallBack = onRequestCallBack;
		mBeaconDeviceList = new ArrayList<BeaconDevice>();
		isActive = true;
	}

	@Override
	public void run() {
		final WinProtocol373 protocal = new WinProtocol373(mActivity, userName);
		protocal.setCallback(new WinProtocolBase.onResultCallback() {

			@Override
			public void onProtocolResult(int requestId, Response response, String param) {
				// Counted before the result is checked, so failures count as well.
				mReqeustCount++;

				if (response.mError == 0) {
					List<BeaconPoi> beaconList = protocal.parseSuccessResponse(response);
					if (mOnRequestCallBack != null) {
						mOnRequestCallBack.onRequestItemSuccess(beaconList);
					}
				} else {
					if (mOnRequestCallBack != null) {
						mOnRequestCallBack.onRequestItemFailed();
					}
				}
			}
		});

		protocal.sendRequest(true);
	}

	public void cancel() {
		// Only flips the flag that isActive() returns; run() and the response callback here do not
		// read it.
		isActive = false;
	}

	public boolean isActive() {
		return isActive;
	}

	/**
	 * Re-arms the flag and zeroes the response count; run() still uses the user name from the
	 * constructor.
	 */
	public void reset(List<WinBeacon> beaconList) {
		mBeaconList = beaconList;
		isActive = true;
		mReqeustCount = 0;
	}

	public interface OnRequest373CallBack {

		public void onRequestItemFailed();

		public void onRequestItemSuccess(List<BeaconPoi> beaconList);
	}
}
