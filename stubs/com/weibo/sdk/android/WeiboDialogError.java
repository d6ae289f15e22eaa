// Stand-in for the Sina Weibo Android SDK v2 com.weibo.sdk.android.WeiboDialogError: an error of the
// web authorisation dialog.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {

    public WeiboDialogError(String message) {
        super(message);
    }
}
