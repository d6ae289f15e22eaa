/*
 * Requests a BeaconItem for a user name, level code and item code with protocol 375, and reports
 * the parsed item or a failure through OnRequest375CallBack. Each run() builds a new
 * WinProtocol375 from the current fields. reset() replaces all three values and zeroes the
 * response count so the runnable can be posted again.
 */
package elvonex.net.zenvotro.wincrm.frame.beaconmgr.support;

import android.app.Activity;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol375;

public class Requset375Runnable implements Runnable {

	Activity mActivity;
	boolean isActive;
	OnRequest375CallBack mOnRequestCallBack;
	/**
	 * Counts responses received since construction or the last reset(); it is not passed to the
	 * listener.
	 */
	int mReqeustCount;
	String userName;
	String levelCode;
	String itemCode;
	public Requset375Runnable(Activity activity, OnRequest375CallBack onRequestCallBack, String userName, String levelCode, String itemCode) {
		mActivity = activity;
		this.userName = userName;
		this.levelCode = levelCode;
		this.itemCode = itemCode;
		
		mOnRequestCallBack = onRequestCallBack;
		
		isActive = true;
	}

	@Override
	public void run() {
		final WinProtocol375 protocal = new WinProtocol375(mActivity, userName, levelCode, itemCode);
		protocal.setCallback(new WinProtocolBase.onResultCallback() {

			@Override
			public void onProtocolResult(int requestId, Response response, String param) {
				// Incremented before the error check, so both outcomes are counted.
				mReqeustCount++;

				if (response.mError == 0) {
					BeaconItem item = protocal.parseSuccessResponse(response);
					if (mOnRequestCallBack != null) {
						mOnRequestCallBack.onRequestItemSuccess(item);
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
		// Only flips the flag read by isActive(); run() and the callback do not consult it.
		isActive = false;
	}

	public boolean isActive() {
		return isActive;
	}

	/**
	 * Sets the inputs for the next run() and zeroes the count; a request already sent still
	 * reports to the same listener.
	 */
	public void reset(String userName, String levelCode, String itemCode) {
		this.userName = userName;
		this.levelCode = levelCode;
		this.itemCode = itemCode;
		isActive = true;
		mReqeustCount = 0;
	}

	public interface OnRequest375CallBack {
		public void onRequestItemFailed();

		public void onRequestItemSuccess(BeaconItem item);
	}
}
