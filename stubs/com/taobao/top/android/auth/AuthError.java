// Stand-in for the Taobao TOP Android SDK's com.taobao.top.android.auth.AuthError: an error the
// authorize redirect reported.
package com.taobao.top.android.auth;

public class AuthError {

    private final String mError;
    private final String mErrorDescription;

    public AuthError(String error, String errorDescription) {
        mError = error;
        mErrorDescription = errorDescription;
    }

    public String getError() {
        return mError;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }
}
