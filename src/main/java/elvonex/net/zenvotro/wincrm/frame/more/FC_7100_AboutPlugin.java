/*
 * Cordova plugin that passes JavaScript calls from the about page to FC_7100_AboutActivity.
 * initialize stores the host activity. execute maps each of four action strings to the matching
 * click method there and returns true once the action is handled. Any other action returns false,
 * which Cordova reports to the page as an invalid action.
 */
package elvonex.net.zenvotro.wincrm.frame.more;

import android.util.Log;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class FC_7100_AboutPlugin extends CordovaPlugin {
    private static final String TAG = FC_7100_AboutPlugin.class.getSimpleName();

    private static final String VERSION = "version";
    private static final String USERAGREEMENT = "useragreement";
    private static final String WINCHANNELTXT = "winchanneltxt";
    private static final String WINCHANNELICON = "winchannelicon";

    private FC_7100_AboutActivity mContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The cast throws ClassCastException if the plugin runs in any other activity, so it works
        // only inside FC_7100_AboutActivity.
        mContext = (FC_7100_AboutActivity) cordova.getActivity();
    }

    @Override
    public boolean execute(String action, JSONArray args,
            CallbackContext callbackContext) throws JSONException {
        // args is only logged here. No action reads it, and none sends a result through
        // callbackContext.
        Log.d(TAG, "execute action=" + action + ",args="
                + args.toString());
        // The comparisons are case-sensitive: for example, "Version" matches nothing and returns
        // false.
        if (action.equals(VERSION)) {
            mContext.onVersionClick();
            return true;
        } else if (action.equals(USERAGREEMENT)) {
            mContext.onUseragreementClick();
            return true;
        } else if (action.equals(WINCHANNELTXT)) {
            mContext.onZenvoTroTextClick();
            return true;
        } else if (action.equals(WINCHANNELICON)) {
            mContext.onZenvoTroIconClick();
            return true;
        }
        return false;
    }

}
