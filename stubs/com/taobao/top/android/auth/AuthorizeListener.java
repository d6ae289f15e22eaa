// Stand-in for the Taobao TOP Android SDK's com.taobao.top.android.auth.AuthorizeListener.
package com.taobao.top.android.auth;

public interface AuthorizeListener {

    void onComplete(AccessToken accessToken);

    void onError(AuthError e);

    void onAuthException(AuthException e);
}
