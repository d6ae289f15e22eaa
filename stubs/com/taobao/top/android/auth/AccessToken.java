// Stand-in for the Taobao TOP Android SDK's com.taobao.top.android.auth.AccessToken: the token and
// the other redirect parameters (taobao_user_id, taobao_user_nick, sub_taobao_user_id, ...).
package com.taobao.top.android.auth;

import java.util.Map;

public class AccessToken {

    private final Map<String, String> mParams;

    public AccessToken(Map<String, String> params) {
        mParams = params;
    }

    public Map<String, String> getAdditionalInformation() {
        return mParams;
    }
}
