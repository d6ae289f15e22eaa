// Stand-in for the Alipay mobile payment SDK's log helper (obfuscated class name kept as app.block calls it).
package com.alipay.android.app.util;

import android.util.Log;

public class h_2 {

    private static final String TAG = "alipay";

    public static void a(Throwable e) {
        Log.e(TAG, "", e);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
