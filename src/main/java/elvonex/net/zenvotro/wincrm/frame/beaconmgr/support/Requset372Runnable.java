/*
 * Sends one protocol-372 request per WinBeacon in the list to fetch its details, and reports each
 * response and the completion of the whole batch through OnRequestCallBack. run() issues the
 * requests back to back. mReqeustCount is advanced in the response callbacks and passed to the
 * listener as the index of that response. cancel() stops further sends and mutes later responses;
 * reset() swaps in a new list and re-arms the runnable for another run().
 */
package elvonex.net.zenvotro.wincrm.frame.beaconmgr.support;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbeacon.sdk.WinBeacon;

import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol372;

public class Requset372Runnable implements Runnable {
	private final static int REQUEST_BEACONS_INFO_372_CLIENTTYPE = 1; // 372的调用

	Activity mActivity;
	List<WinBeacon> mBeaconList;
	List<BeaconDevice> mBeaconDeviceList;

	boolean isActive;

	OnRequestCallBack mOnRequestCallBack;
	/**
	 * Number of responses handled so far; it is the index given to the listener, in arrival order,
	 * not list order.
	 */
	int mReqeustCount;

	public Requset372Runnable(Activity activity,
			OnRequestCallBack onRequestCallBack, List<WinBeacon> beaconList) {
		mActivity = activity;
		mBeaconList = beaconList;
		mOnRequestCallBack = onRequestCallBack;
		mBeaconDeviceList = new ArrayList<BeaconDevice>();
		isActive = true;
	}

	@Override
	public void run() {
		mReqeustCount = 0;//代表再次使用 runnable，则重置此标志
		// isActive is checked before each send, so cancel() during the loop stops later requests
		// but not ones already sent.
		for (int i = 0; i < mBeaconList.size() && isActive; i++) {
			get372BeaconDetailInfo(mBeaconList.get(i));
		}
	}

	public void cancel() {
		isActive = false;
	}

	public boolean isActive() {
		return isActive;
	}

	public void reset(List<WinBeacon> beaconList) {
		mBeaconList = beaconList;
		isActive = true;
		mReqeustCount = 0;
	}

	/**
	 * Each beacon goes out in its own one-element list, so each response maps to exactly this
	 * beacon.
	 */
	private void get372BeaconDetailInfo(final WinBeacon beacon) {
		List<WinBeacon> winBeaconList = new ArrayList<WinBeacon>();
		winBeaconList.add(beacon);
		final WinProtocol372 protocal = new WinProtocol372(mActivity,
				REQUEST_BEACONS_INFO_372_CLIENTTYPE, winBeaconList);
		protocal.setCallback(new WinProtocolBase.onResultCallback() {

			@Override
			public void onProtocolResult(int requestId, Response response,
					String param) {
				// A muted response still advances the count but skips the listener and the
				// all-done check.
				if (!isActive) {
					mReqeustCount++;
					return;
				}

				if (response.mError == 0) {
					List<BeaconDevice> beaconList = protocal
							.parseSuccessResponse(response);
					if (mOnRequestCallBack != null) {
						// Only the first parsed device is passed on, matching the single beacon
						// sent.
						mOnRequestCallBack.onRequestItemSuccess(beacon,
								beaconList.get(0), mReqeustCount, mBeaconList);
					}
				} else {
					if (mOnRequestCallBack != null) {
						mOnRequestCallBack.onRequestItemFailed(beacon,
								mReqeustCount, mBeaconList);
					}
				}
				// The check happens before the increment; for example, with 3 beacons the third
				// response sees count 2, and 2 + 1 == 3 fires onRequestAllDone.
				if (mReqeustCount + 1 == mBeaconList.size()) {
					if (mOnRequestCallBack != null) {
						mOnRequestCallBack.onRequestAllDone();
					}
				}
				mReqeustCount++;// 通知请求完成的数量
			}
		});

		protocal.sendRequest(true);
	}

	public interface OnRequestCallBack {
		public void onRequestItemFailed(WinBeacon beacon,
				int requestCount, List<WinBeacon> devices);

		public void onRequestItemSuccess(WinBeacon beacon,
				BeaconDevice device, int requestCount, List<WinBeacon> devices);

		public void onRequestAllDone();
	}
}
