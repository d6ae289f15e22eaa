// Stand-in for the Taobao TOP Android SDK's com.taobao.top.android.auth.AuthActivity: receives the
// authorize redirect (<redirectUri>#access_token=...&taobao_user_id=... or #error=...&
// error_description=...) as its intent data and reports it to the subclass's AuthorizeListener.
package com.taobao.top.android.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.taobao.top.android.TopAndroidClient;

import java.util.HashMap;
import java.util.Map;

public abstract class AuthActivity extends Activity {

    protected abstract TopAndroidClient getTopAndroidClient();

    protected abstract AuthorizeListener getAuthorizeListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleRedirect(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleRedirect(intent);
    }

    private void handleRedirect(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) {
            return;
        }
        String fragment = uri.getEncodedFragment();
        Map<String, String> params = new HashMap<String, String>();
        if (fragment != null) {
            for (String pair : fragment.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
                }
            }
        }
        AuthorizeListener listener = getAuthorizeListener();
        if (params.containsKey("access_token")) {
            listener.onComplete(new AccessToken(params));
        } else if (params.containsKey("error")) {
            listener.onError(new AuthError(params.get("error"), params.get("error_description")));
        } else {
            listener.onAuthException(new AuthException("bad authorize redirect: " + uri));
        }
    }
}
