// Stand-in for the Taobao TOP Android SDK's com.taobao.top.android.auth.AuthException.
package com.taobao.top.android.auth;

public class AuthException extends Exception {

    public AuthException(String message) {
        super(message);
    }
}
