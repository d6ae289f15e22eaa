// Stand-in for Apache Cordova 2.x org.apache.cordova.Config (reads res/xml/config.xml: plugins and the
// URL whitelist). Here it reads nothing and every URL is whitelisted, as <access origin="*"/> would do.
package org.apache.cordova;

import android.app.Activity;

public class Config {

    public static void init(Activity action) {
    }

    public static boolean isUrlWhiteListed(String url) {
        return true;
    }
}
