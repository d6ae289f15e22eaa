/*
 * Turns the asynchronous ParserManager callback into a blocking call. request registers a listener
 * under a fresh request code, sends the data to the navigation query URL, then waits up to 30
 * seconds for the listener to hand back the response. The static helpers build the order JSON sent
 * for a UnionPay transaction number and parse the reply into ResultTN. Because request blocks its
 * calling thread for up to 30 seconds, callers run it on a worker thread.
 */
package net.zenvotro.winbase.pay.unionpay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import net.zenvotro.winbase.R;
import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.utils.ThreadUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 同步请求后台的代码(class)
 */

public class SyncRequest {

    private static String TAG = "UNION_PAY_TAG";
    private final Context mContext;
    public static final String UNION_PAY_MODEL = "00";

    public SyncRequest(Context context) {
        mContext = context;
    }

    /**
     * Shared between the waiting caller and the listener; the listener writes its fields under the
     * request's lock object before calling notify.
     */
    class ResponseInfo {
        boolean isFill = false;
        Response response;
        String content;
    }

    /**
     * 请求后台
     */

    public synchronized String request(int code, String data) {

        // The instance lock lets only one request run at a time per SyncRequest. reqCode ties the
        // listener to this call's reply.
        int reqCode = ParserManager.getReqCode();
        ResponseInfo rspInfo = new ResponseInfo();
        ParserManager pm = ParserManager.getInstance(mContext);
        Object syObject = new Object();
        pm.addListener(reqCode, new ResponseListener(rspInfo, syObject));
        String reqUrl = getRequestUrl();
        pm.getInfo(reqCode, code, reqUrl, data, true);
        synchronized (syObject) {
            try {
                // Waits at most 30000 ms. On timeout or interrupt, the code falls through and
                // reads isFill, returning null if no reply came.
                syObject.wait(30000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The listener is removed whether or not a reply arrived, so it does not stay registered
        // after the call.
        pm.removeListener(reqCode);
        if (rspInfo.isFill) {
            // Empty content returns null, as a timeout does, and says so on the UI thread: the
            // caller is a worker that may have no Looper.
            if (!TextUtils.isEmpty(rspInfo.response.mContent)) {
                return rspInfo.response.mContent;
            }
            else {
                ThreadUtil.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, R.string.chat_no_data_from_server, Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }
        }
        return null;
    }

    /**
     * Fills the shared ResponseInfo and wakes the waiting request, on whatever thread
     * ParserManager calls it from.
     */
    class ResponseListener implements IParserListener {

        private final ResponseInfo response;
        private final Object mSyObject;

        public ResponseListener(ResponseInfo rsp, Object syObject) {

            response = rsp;
            mSyObject = syObject;
        }

        @Override
        public void onResult(int reqCode, int code, Response rsp, String request) {

            synchronized (mSyObject) {
                response.response = rsp;
                response.content = request;
                response.isFill = true;
                mSyObject.notify();
            }
        }
    }

    /**
     * The target is the query URL from NaviHelper, read fresh on every request.
     */
    private String getRequestUrl() {
        String url;
        NaviHelper naviHelper = NaviHelper.getInstance(mContext);
        url = naviHelper.getQueryUrl();
        return url;
    }

    /**
     * Returns null unless both orderno and count are non-empty. Otherwise the JSON carries
     * unionpayver "1.0.0", orderno, orderaccount taken from count, and orderdesc, so ("A1", "100",
     * null) yields orderdesc "" with the other three set.
     */
    public static String request606String(String orderno, String count, String orderdesc) {
        String ret = null;

        if (!TextUtils.isEmpty(orderno) && !TextUtils.isEmpty(count)) {

            JSONObject json = new JSONObject();
            try {
                json.put("unionpayver", "1.0.0");
                json.put("orderno", orderno);
                json.put("orderaccount", count);
                if (!TextUtils.isEmpty(orderdesc)) {
                    json.put("orderdesc", orderdesc);
                }
                else {
                    json.put("orderdesc", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ret = json.toString();
        }

        return ret;
    }

    /**
     * Returns null for empty input or for text that is not a JSON object. A valid object missing
     * some keys still gives a ResultTN, with those fields null.
     */
    public static ResultTN getTN(String reqStr) {
        if (TextUtils.isEmpty(reqStr)) {
            return null;
        }

        JSONObject jsonObject;
        ResultTN jsonStr = null;
        try {
            jsonObject = new JSONObject(reqStr);
            jsonStr = new ResultTN();
            if (jsonObject.has("tn")) {
            	jsonStr.tn = jsonObject.getString("tn");
            }
            if (jsonObject.has("signature")) {
            	jsonStr.signature = jsonObject.getString("signature");
            }
            if (jsonObject.has("orderno")) {
            	jsonStr.orderno = jsonObject.getString("orderno");
            }
            if (jsonObject.has("ordertime")) {
            	jsonStr.ordertime = jsonObject.getString("ordertime");
            }
            if (jsonObject.has("poi")) {
            	jsonStr.poi = jsonObject.getString("poi");
            }

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            jsonStr = null;
        }
        return jsonStr;
    }

}
