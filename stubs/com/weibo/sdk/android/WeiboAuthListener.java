// Stand-in for the Sina Weibo Android SDK v2 com.weibo.sdk.android.WeiboAuthListener: the outcome of
// an authorisation (onComplete gets "access_token" and "expires_in").
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onError(WeiboDialogError e);

    void onCancel();

    void onWeiboException(WeiboException e);
}
