/*
 * Cordova plugin through which the page's JavaScript calls into the hosting WebContentActivity.
 * execute dispatches on the action string: it opens a tree-code destination, returns init info,
 * submits a vote, opens comments, plays a video or shows a one-button message dialog. initialize
 * must run first, because every branch except the tree-code jump works through the activity cast
 * there. Votes are asynchronous: a progress dialog is shown, and the ExecuteListener callback
 * hides it and answers JavaScript with an echo of the vote plus the result code.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.webcontent;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviTreecodeJump;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.frame.membermgr.sign.FC_2132_Login;

public class ContentPlugin extends CordovaPlugin {

    private static final String TAG = ContentPlugin.class.getSimpleName();
    private static final String DETAILACTION = "detailAction";
    private static final String GETINITINFO = "getInitInfo";
    private static final String PLAYVIDEO = "playVideo";
    private static final String VOTEACTION = "voteAction";
    private static final String COMMENTACTION = "commentAction";
    private static final String ALERT = "alert";
    /**
     * JSON keys used to build the vote payload and the object returned to JavaScript.
     */
    private String mErrorCode = "errorCode";
    private String mVote = "vote";
    private String mType = "type";
    private String mName = "name";
    private String mNum = "num";
    private ProgressDialog mProgressDialog;

    private WebContentActivity mContext;

    /**
     * initialize plugin
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The cast throws unless the host activity is a WebContentActivity.
        mContext = (WebContentActivity) cordova.getActivity();
    }

    /**
     * 处理JS调用的动作
     */
    @Override
    public boolean execute(final String action, JSONArray args,
                           final CallbackContext callbackContext) throws JSONException {
        // Returns false only for an unrecognised action, which Cordova reports to the caller as
        // invalid; every handled action returns true, even when it replies to JavaScript later or
        // not at all.
        Log.d(TAG, "execute action=" + action + ",args=" + args.toString());
        if (action.equals(DETAILACTION)) {
            String treeCode = args.get(0).toString();
            // An empty tree code is only logged, and no callback is sent to JavaScript.
            if(!TextUtils.isEmpty(treeCode)){
                NaviTreecodeJump naviTreecodeJump = new NaviTreecodeJump(
                        cordova.getActivity());
                naviTreecodeJump.doJump(treeCode);
            }else{
                Log.e(TAG,"There is no producttreecode");
            }
        } else if (action.equals(GETINITINFO)) {
            String code = null;
            // The code argument is optional; without one, null is passed to getInitInfo.
            if (args != null && args.length() > 0) {
                code = args.get(0).toString();
            }
            callbackContext.success(mContext.getInitInfo(code));
        } else if (action.equals(VOTEACTION)) {
            // A vote needs a signed-in user; otherwise the login screen opens and JavaScript gets
            // no reply for this call.
            if (!UserManager.getUserManager(mContext).isLogin()) {
                Intent intent = new Intent(mContext, FC_2132_Login.class);
                mContext.startActivity(intent);
            } else {
                showProgressDialog();
                JSONObject json = new JSONObject();
                // args is expected as [type, name, num]. The whole array is sent under the vote
                // key, and the three values are copied into jsonback so the reply echoes what was
                // voted on, e.g. ["like","x","1"] comes back as {type:like, name:x, num:1,
                // errorCode:code}.
                json.put(mVote, args);
                final JSONArray jsonarray = args;
                final JSONObject jsonback = new JSONObject();
                jsonback.put(mType, jsonarray.get(0).toString());
                jsonback.put(mName, jsonarray.get(1).toString());
                jsonback.put(mNum, jsonarray.get(2).toString());
                mContext.voteAction(json, new ExecuteListener() {

                    @Override
                    public void onResult(int code) {
                        // Runs when the activity reports the vote outcome; the dialog is hidden
                        // before replying, and if adding errorCode fails the echo is still sent
                        // without it.
                        hideProgressDialog();
                        try {
                            jsonback.put(mErrorCode, code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callbackContext.success(jsonback);
                    }
                });
            }
        } else if (action.equals(COMMENTACTION)) {
            mContext.commentAction();
        } else if (action.equals(PLAYVIDEO)) {
            mContext.playVideo(args.getString(0));
        } else if (action.endsWith(ALERT)) {
            showTitleDialog(args.get(0).toString());
        } else {
            return false;
        }
        return true;
    }

    /**
     * Shows the text in a dialog whose button only dismisses it.
     */
    private void showTitleDialog(String title) {
        final WinCrmDialog dialog = new WinCrmDialog(mContext, 1);
        dialog.setMessage(title);
        dialog.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Lets WebContentActivity hand an asynchronous result code back to the plugin.
     */
    public interface ExecuteListener {
        public void onResult(int code);
    }

    protected void showProgressDialog() {
        // Reuses a dialog that is still showing, so a second vote started before the first
        // finishes does not stack dialogs; a new dialog is indeterminate and cancelable.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = ProgressDialog.show(mContext, null, mContext
                    .getString(R.string.start_activity_waiting), true, true);
        }
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}
