// Stand-in for the Sina Weibo Android SDK v2 com.weibo.sdk.android.Weibo: the web OAuth2 sign-in.
// There is no Weibo service here: authorisation fails at once with a WeiboException.
package com.weibo.sdk.android;

import android.content.Context;

public class Weibo {

    private static Weibo sInstance;

    String mAppKey;
    String mRedirectUrl;

    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        if (sInstance == null) {
            sInstance = new Weibo();
        }
        sInstance.mAppKey = appKey;
        sInstance.mRedirectUrl = redirectUrl;
        return sInstance;
    }

    public void authorize(Context context, WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("Weibo service not available"));
    }
}
