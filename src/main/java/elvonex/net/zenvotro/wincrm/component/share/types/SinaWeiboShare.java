/*
 * Sina Weibo channel that posts a status through the Weibo SDK when an access token exists, and
 * otherwise starts WeiboAuthActivity to bind. A successful GET_TYPE_392_SHARE response handed to
 * onResult saves the app key, secret, URL and default content through WeiboHelper, then posts
 * BIND_WEIBO to a Handler that opens the auth screen. Outcomes reach the listener through callBack
 * as ACTION_BIND or ACTION_SEND with CODE_OK or CODE_ERROR.
 */
package elvonex.net.zenvotro.wincrm.component.share.types;

import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.G392ShareModel;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.location.LocationHelper;
import elvonex.net.zenvotro.wincrm.component.share.ShareDescription;
import elvonex.net.zenvotro.wincrm.component.share.ShareInterface;
import elvonex.net.zenvotro.wincrm.component.share.ShareManager;
import elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo.WeiboAuthActivity;
import elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo.WeiboConstant;
import elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo.WeiboHelper;
import elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo.WeiboKey;

public class SinaWeiboShare extends ShareInterface<String> {

    /**
     * Message "what" value handled by WeiboHandler to start the auth activity.
     */
    private static final int BIND_WEIBO = 0;

    private Handler mHandler = null;

    static {
        ShareManager.registerType(ShareManager.TYPE_SINA_WEIBO,
                SinaWeiboShare.class);
    }

    public SinaWeiboShare() {
        // The no-argument Handler constructor binds to the current thread's Looper, so this object
        // must be created on a thread that has one, such as the main thread, or construction
        // throws.
        mHandler = new WeiboHandler(this);
    }

    @Override
    public ShareDescription getDescription() {
        return new ShareDescription(
                mContext.getString(R.string.weibo_auth), mContext
                        .getResources().getDrawable(R.drawable.ic_launcher));
    }

    @Override
    public void onResult(int type, int reqCode, Response response,
            String errorMsg) {
        switch (type) {
        case ParserConstants.GET_TYPE_392_SHARE:
            // Only a non-null response with mError 0 counts as success; anything else reports
            // ACTION_BIND with CODE_ERROR and empty content.
            if (response != null && response.mError == 0) {
                G392ShareModel model = new G392ShareModel();
                model.instance(response.mContent);
                WeiboKey key = new WeiboKey();
                key.mAppKey = model.mAppKey;
                key.mAppSecret = model.mAppSecret;
                // A null URL is saved as an empty string; the app key and secret are copied as
                // received.
                key.mUrl = model.mUrl == null ? "" : model.mUrl;
                
                WeiboHelper.saveWeiboKey(mContext, key);
                WeiboHelper.saveContent(mContext, WeiboConstant.DEFAULT_CONTENT_TYPE, model.mContent);
                
                // Opening the auth screen goes through the handler, so it runs on the handler's
                // thread rather than on whatever thread delivered onResult.
                mHandler.sendEmptyMessage(BIND_WEIBO);
            } else {
                callBack(ShareManager.ACTION_BIND,
                        ShareManager.CODE_ERROR, "");
            }
            break;
        }
    }

    @Override
    public boolean isBind() {
        // Bound means WeiboHelper returns a non-null account; a token is not checked here.
        return WeiboHelper.getAccount(mContext) != null;
    }

    @Override
    public void bind(boolean bind) {
        // The bind argument is ignored. Already bound reports CODE_OK at once; otherwise the auth
        // screen opens and nothing is reported from here.
        if (isBind()) {
            if (mListener != null) {
                mListener.onResult(ShareManager.ACTION_BIND,
                        ShareManager.CODE_OK, "");
            }
        } else {
            bindWeibo();
        }
    }

    @Override
    public void shareContent(String content) {
        Oauth2AccessToken token = WeiboHelper.getAccessToken(mContext);
        // With no token the content is dropped and bind(true) starts authorization, so the caller
        // has to share again after binding.
        if (token != null) {
            StatusesAPI statusAPI = new StatusesAPI(token);
            String lat = "000.00000";
            String lon = "000.00000";
            Location loc = LocationHelper.getLocation(mContext);
            // Without a location, the fixed coordinate strings above are sent instead.
            if (loc != null) {
                lat = String.valueOf(loc.getLatitude());
                lon = String.valueOf(loc.getLongitude());
            }

            // IO and API failures report CODE_ERROR with the exception message; completion reports
            // CODE_OK with the server's reply text.
            statusAPI.update(content, lat, lon, new RequestListener() {

                @Override
                public void onIOException(IOException e) {
                    callBack(ShareManager.ACTION_SEND,
                            ShareManager.CODE_ERROR, e.getMessage());
                }

                @Override
                public void onError(WeiboException e) {
                    callBack(ShareManager.ACTION_SEND,
                            ShareManager.CODE_ERROR, e.getMessage());
                }

                @Override
                public void onComplete(String message) {
                    callBack(ShareManager.ACTION_SEND,
                            ShareManager.CODE_OK, message);
                }
            });
        } else {
            bind(true);
        }
    }

    @Override
    public String getShareContent(Map<String, ?> args) {
        // Returns null, and shareContentToServer below does nothing for this channel.
        return null;
    }

    @Override
    public void shareContentToServer(String content) {

    }

    private void bindWeibo() {
        // An explicit intent for WeiboAuthActivity, started from the application context held in
        // mContext.
        Intent intent = new Intent(mContext, WeiboAuthActivity.class);
        mContext.startActivity(intent);
    }

    private class WeiboHandler extends Handler {

        private WeakReference<SinaWeiboShare> mWeiboShare;

        public WeiboHandler(SinaWeiboShare ws) {
            mWeiboShare = new WeakReference<SinaWeiboShare>(ws);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the share object has been collected, the message is dropped.
            SinaWeiboShare wb = mWeiboShare.get();
            if (wb == null) {
                return;
            }

            switch (msg.what) {
            case BIND_WEIBO:
                wb.bindWeibo();
                break;
            }
        }
    }

    /**
     * With no listener set, results are discarded.
     */
    private void callBack(int action, int code, String result) {
        if (mListener != null) {
            mListener.onResult(action, code, result);
        }
    }
}
