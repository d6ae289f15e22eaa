/*
 * Requests the BeaconItem for a given item level and item code with protocol 374. It reports the
 * parsed item or a failure through OnRequest374CallBack. The level and code are read when run()
 * builds the protocol, so reset() changes what the next run asks for.
 */
package elvonex.net.zenvotro.wincrm.frame.beaconmgr.support;

import android.app.Activity;

import java.util.List;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol374;

public class Requset374Runnable implements Runnable {

	Activity mActivity;
	List<BeaconDevice> mBeaconDeviceList;

	boolean isActive;

	OnRequest374CallBack mOnRequestCallBack;
	String itemLevel;
	String itemCode;
	public Requset374Runnable(Activity activity, OnRequest374CallBack onRequestCallBack, String itemLevel, String itemCode) {
		mActivity = activity;
		mOnRequestCallBack = onRequestCallBack;
		this.itemLevel = itemLevel;
		this.itemCode = itemCode;
		isActive = true;
	}

	@Override
	public void run() {
		// The protocol is built from the fields at call time, so a reset() before posting takes
		// effect on that run.
		final WinProtocol374 protocal = new WinProtocol374(mActivity, itemLevel, itemCode);
		protocal.setCallback(new WinProtocolBase.onResultCallback() {

			@Override
			public void onProtocolResult(int requestId, Response response, String param) {
				if (response.mError == 0) {
					BeaconItem beaconItem = protocal.parseSuccessResponse(response);
					if (mOnRequestCallBack != null) {
						mOnRequestCallBack.onRequestItemSuccess(beaconItem);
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

	/**
	 * Only flips the flag that isActive() returns; responses are delivered whether or not it is
	 * set.
	 */
	public void cancel() {
		isActive = false;
	}

	public boolean isActive() {
		return isActive;
	}

	/**
	 * Arguments come level first, then code, the same order as the constructor.
	 */
	public void reset(String itemLevel, String itemCode) {
		this.itemCode = itemCode;
		this.itemLevel = itemLevel;
		isActive = true;
	}

	public interface OnRequest374CallBack {

		public void onRequestItemFailed();

		public void onRequestItemSuccess(BeaconItem beaconItem);
	}
}
