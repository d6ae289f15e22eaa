// Stand-in for the Sina Weibo Android SDK v2 com.weibo.sdk.android.api.StatusesAPI: posts a status
// (statuses/update). There is no Weibo service here: the post fails with an IOException.
package com.weibo.sdk.android.api;

import java.io.IOException;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {

    private final Oauth2AccessToken mToken;

    public StatusesAPI(Oauth2AccessToken token) {
        mToken = token;
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        listener.onIOException(new IOException("Weibo service not available"));
    }
}
