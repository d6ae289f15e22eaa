/*
 * Sends a 478 protocol request for one BeaconDevice when run, and reports through
 * OnRequest478CallBack whether the response's error code was zero. The constructor and reset set
 * the isActive flag and cancel clears it, so a caller can reuse one instance for successive
 * beacons and ask whether it is still wanted.
 */
package elvonex.net.zenvotro.wincrm.frame.beaconmgr.support;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol478;

/**
 * 请求478协议
 */
public class Requset478Runnable implements Runnable {

    /**
     * Client type passed to WinProtocol478 on every request.
     */
    private static final int REQUEST_BEACONS_INFO_478_CLIENTTYPE = 1;

    Activity mActivity;
    BeaconDevice mBeaconDevice;
    OnRequest478CallBack mOnRequestCallBack;
    /**
     * Changed only by cancel and reset; callers read it through isActive().
     */
    boolean isActive;

    public Requset478Runnable(final Activity activity,
                              OnRequest478CallBack onRequestCallback,
                              BeaconDevice beaconDevice) {
        mActivity = activity;
        mBeaconDevice = beaconDevice;
        mOnRequestCallBack = onRequestCallback;
        isActive = true;
    }

    @Override
    public void run() {
        // A new protocol object is built on each run, so the request carries the beacon held at
        // run time, including one set by reset.
        WinProtocol478 protocal = new WinProtocol478(mActivity, REQUEST_BEACONS_INFO_478_CLIENTTYPE, mBeaconDevice);
        protocal.setCallback(new WinProtocolBase.onResultCallback() {

            @Override
            public void onProtocolResult(int resultCode, Response responseObj,
                                         String customFlag) {
                // The result callback expects a non-null responseObj. An mError of 0 means
                // success, and any other value, negative or positive, means failure.
                if (responseObj.mError == 0) {
                    if (mOnRequestCallBack != null) {
                        mOnRequestCallBack.onRequestItemSuccess();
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
     * Parses mContent as a JSON object and reads its beacons array. A JSONException is printed and
     * the list is returned anyway, so callers never see the exception.
     */
    public List<BeaconDevice> parseSuccessResponse(Response responseObj) {
        List<BeaconDevice> beconList = new ArrayList<BeaconDevice>();
        try {
            JSONObject jObject = new JSONObject(responseObj.mContent);
            JSONArray jArray = jObject.getJSONArray("beacons");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return beconList;
    }

    // 请求结果回调
    public static interface OnRequest478CallBack {
        void onRequestItemSuccess();
        void onRequestItemFailed();
    }

    public void cancel() {
        isActive = false;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Points the runnable at another beacon and marks it active again, undoing an earlier cancel.
     */
    public void reset(BeaconDevice beaconDevice) {
        mBeaconDevice = beaconDevice;
        isActive = true;
    }

}
