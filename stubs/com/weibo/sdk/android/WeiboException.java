// Stand-in for the Sina Weibo Android SDK v2 com.weibo.sdk.android.WeiboException: an error reported
// by the Weibo service.
package com.weibo.sdk.android;

public class WeiboException extends Exception {

    public WeiboException(String message) {
        super(message);
    }
}
