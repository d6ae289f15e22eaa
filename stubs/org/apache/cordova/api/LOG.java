// Stand-in for Apache Cordova 2.x org.apache.cordova.api.LOG: Cordova's log helper, over android.util.Log.
package org.apache.cordova.api;

import android.util.Log;

public class LOG {

    public static void d(String tag, String s) {
        Log.d(tag, s);
    }
}
