// Stand-in for the Sina Weibo Android SDK v2 com.weibo.sdk.android.Oauth2AccessToken: an access token
// and the time (ms) it expires at; valid while not empty and not expired (0 = no expiry).
package com.weibo.sdk.android;

import android.text.TextUtils;

public class Oauth2AccessToken {

    private String mToken = "";
    private long mExpiresTime;

    public Oauth2AccessToken() {
    }

    /** expiresIn: lifetime in seconds from now. */
    public Oauth2AccessToken(String token, String expiresIn) {
        mToken = token;
        if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
            mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && (mExpiresTime == 0 || System.currentTimeMillis() < mExpiresTime);
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }
}
