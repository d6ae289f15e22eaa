// Stand-in for the Sina Weibo Android SDK v2 com.weibo.sdk.android.sso.SsoHandler: sign-in through
// the installed Weibo client. It falls back to Weibo.authorize, as the SDK does when the client
// cannot be used.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {

    private final Activity mActivity;
    private final Weibo mWeibo;

    public SsoHandler(Activity activity, Weibo weibo) {
        mActivity = activity;
        mWeibo = weibo;
    }

    public void authorize(WeiboAuthListener listener) {
        mWeibo.authorize(mActivity, listener);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
