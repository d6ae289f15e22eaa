// Stand-in for the Sina Weibo Android SDK v2 com.weibo.sdk.android.net.RequestListener: the outcome
// of an API request.
package com.weibo.sdk.android.net;

import java.io.IOException;

import com.weibo.sdk.android.WeiboException;

public interface RequestListener {

    void onComplete(String response);

    void onIOException(IOException e);

    void onError(WeiboException e);
}
