/*
 * SMS share channel, registered under "sms", that counts as bound only when the SIM is ready and
 * shares by opening a compose screen with the body prefilled. Its share text comes from the same
 * parser request as the email channel, with "sms" as the default share type. Success is reported
 * right after the compose screen is launched.
 */
package elvonex.net.zenvotro.wincrm.component.share.types;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;
import java.util.Map;

import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.Response;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.share.ShareDescription;
import elvonex.net.zenvotro.wincrm.component.share.ShareInterface;
import elvonex.net.zenvotro.wincrm.component.share.ShareManager;

public class SmsShare extends ShareInterface<String> {
    
    /**
     * Log tag, used only by bind.
     */
    private static final String TAG = SmsShare.class.getSimpleName();
    
    static {
        ShareManager.registerType(ShareManager.TYPE_SMS, SmsShare.class);
    }

    @Override
    public void onResult(int type, int reqCode, Response response,
            String errorMsg) {
    }

    @Override
    public ShareDescription getDescription() {
        return new ShareDescription(mContext.getString(R.string.sms_notify),
                mContext.getResources().getDrawable(R.drawable.ic_launcher));
    }

    @Override
    public boolean isBind() {
        boolean bind = false;
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Any SIM state other than SIM_STATE_READY, such as absent or locked, makes isBind return
        // false.
        int state = tm.getSimState();
        switch (state) {
        case TelephonyManager.SIM_STATE_READY:
            bind = true;
            break;
        default:
            break;
        }
        
        return bind;
    }

    @Override
    public void bind(boolean bind) {
        // Binding cannot change the SIM state, so a failed check is only logged and no listener
        // result is sent.
        if (!isBind()) {
            Log.d(TAG, "failed to bind, please check your phone SIM card status.");
        }
    }

    @Override
    public void shareContent(String content) {
        // The "smsto:" URI has no recipient, so the user chooses one; the "sms_body" extra
        // prefills the text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", content);
        mContext.startActivity(intent);
        // CODE_OK here means only that the compose screen was started, not that a message was
        // sent.
        if (mListener != null) {
            mListener.onResult(ShareManager.ACTION_SEND,
                    ShareManager.CODE_OK, "");
        }
    }

    @Override
    public String getShareContent(Map<String, ?> args) {
        // Caller entries are copied first, then defaults are filled in: an empty map yields
        // {"sharetype":"sms","contenttype":"info"}, and a caller's own sharetype is kept.
        JSONObject js = new JSONObject();
        List<String> keys = getKeys(args);
        if (keys != null && !keys.isEmpty()) {
            for (String key : keys) {
                try {
                    js.put(key, args.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        //设置默认分享类型
        try {
            if (!js.has(PARAM_SHARE_TYPE)) {
                js.put(PARAM_SHARE_TYPE, ShareManager.TYPE_SMS);
            }
            if (!js.has(PARAM_CONTENT_TYPE)) {
                js.put(PARAM_CONTENT_TYPE, CONTENT_INFO_TYPE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // Returns the mContent of the GET_TYPE_392_SHARE response for the JSON body as the text to
        // share.
        Response rsp = mParserManager.blockGetInfo(mReqCode,
                ParserConstants.GET_TYPE_392_SHARE,
                NaviHelper.getInstance(mContext).getQueryUrl(), js.toString());
        return rsp.mContent;
    }

    @Override
    public void shareContentToServer(String content) {
        
    }

}
