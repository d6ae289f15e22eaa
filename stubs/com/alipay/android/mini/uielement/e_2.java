// Stand-in for the Alipay mobile payment SDK's form action (obfuscated class name kept as app.block calls it):
// holds the action object read from a form element under the given key.
package com.alipay.android.mini.uielement;

import org.json.JSONObject;

public class e_2 {

    private final Object mValue;

    private e_2(Object value) {
        mValue = value;
    }

    public static e_2 a(JSONObject obj, String key) {
        return new e_2(obj.opt(key));
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
