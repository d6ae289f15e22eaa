/*
 * Email share channel, registered under "mail", that opens the system chooser for an ACTION_SEND
 * intent and builds its share text through a parser request. It always reports itself as bound.
 * bind, onResult and shareContentToServer do nothing, and getDescription returns null.
 */
package elvonex.net.zenvotro.wincrm.component.share.types;

import android.content.Intent;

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

public class EmailShare extends ShareInterface<String>{
    
    static {
        // Runs once when the class is initialized; before that, ShareManager has no "mail" type.
        ShareManager.registerType(ShareManager.TYPE_EMAIL, EmailShare.class);
    }
    
    @Override
    public ShareDescription getDescription() {
        return null;
    }

    @Override
    public void onResult(int type, int reqCode, Response response, String errorMsg) {
        
    }

    @Override
    public boolean isBind() {
        return true;
    }

    @Override
    public void bind(boolean bind) {
        
    }

    @Override
    public void shareContent(String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The HTML MIME type with the app's full name as subject goes into a chooser titled with
        // the app name, so the user picks the sending app.
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_full_name));
        intent.putExtra(Intent.EXTRA_TEXT, content);
        mContext.startActivity(Intent.createChooser(intent, mContext.getText(R.string.app_name)));
    }

    @Override
    public String getShareContent(Map<String, ?> args) {
        // Caller entries are copied first, so a caller-supplied sharetype or contenttype overrides
        // the defaults. For example, {"article_id": 5} becomes
        // {"article_id":5,"sharetype":"mail","contenttype":"info"}.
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
                js.put(PARAM_SHARE_TYPE, ShareManager.TYPE_EMAIL);
            }
            if (!js.has(PARAM_CONTENT_TYPE)) {
                js.put(PARAM_CONTENT_TYPE, CONTENT_INFO_TYPE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // Sends the JSON as a GET_TYPE_392_SHARE request to the query URL under this instance's
        // request code and returns the response's mContent as the share text.
        Response rsp = mParserManager.blockGetInfo(mReqCode,
                ParserConstants.GET_TYPE_392_SHARE,
                NaviHelper.getInstance(mContext).getQueryUrl(), js.toString());
        return rsp.mContent;
    }

    @Override
    public void shareContentToServer(String content) {
        
    }

}
