/*
 * Cordova plugin that passes JavaScript calls from the web view on to the hosting activity.
 * initialize stores the Cordova activity as a WebActionCommonActivity, and execute forwards the
 * "seckill" action to it.
 */
package elvonex.net.zenvotro.wincrm.frame.common.web;

import android.util.Log;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import elvonex.net.zenvotro.wincrm.frame.common.WebActionCommonActivity;

public class ActionPlugin extends CordovaPlugin {
    private static final String TAG = ActionPlugin.class.getSimpleName();
    private static final String SECKILL = "seckill";
    private WebActionCommonActivity mContext;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Throws ClassCastException if the hosting activity is not a WebActionCommonActivity.
        this.mContext = (WebActionCommonActivity) cordova.getActivity();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        Log.d(TAG, "execute action=" + action + ",args=" + args.toString());

        boolean res = false;

        // This is the only action handled; for any other name execute returns false and
        // callbackContext gets no answer.
        if (action.equals(SECKILL)) {
            mContext.secKill();
            res = true;
        }
        return res;
    }

}
