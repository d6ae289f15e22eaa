// Stand-in for the Taobao TOP Android SDK's com.taobao.top.android.TopAndroidClient: a client per
// app key (registered with its secret and redirect URI); authorize opens the TOP authorize page in
// the browser, whose redirect to <redirectUri>#access_token=... comes back to the app's AuthActivity.
package com.taobao.top.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class TopAndroidClient {

    private static final String AUTHORIZE_URL = "https://oauth.taobao.com/authorize";
    private static final Map<String, TopAndroidClient> CLIENTS = new HashMap<String, TopAndroidClient>();

    private final String mAppKey;
    private final String mRedirectUri;

    private TopAndroidClient(String appKey, String redirectUri) {
        mAppKey = appKey;
        mRedirectUri = redirectUri;
    }

    public static synchronized void registerAndroidClient(Context context, String appKey, String appSecret, String redirectUri) {
        CLIENTS.put(appKey, new TopAndroidClient(appKey, redirectUri));
    }

    public static synchronized TopAndroidClient getAndroidClientByAppKey(String appKey) {
        return CLIENTS.get(appKey);
    }

    public void authorize(Activity activity) {
        Uri uri = Uri.parse(AUTHORIZE_URL).buildUpon().appendQueryParameter("response_type", "token")
                .appendQueryParameter("client_id", mAppKey).appendQueryParameter("redirect_uri", mRedirectUri)
                .appendQueryParameter("view", "wap").build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
