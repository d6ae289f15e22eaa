// Stand-in for Apache Cordova 2.x org.apache.cordova.Config (the settings of res/xml/config.xml).
// The app's config.xml lets every URL load (<access origin="*"/>), so nothing is kept here; its
// <plugin> entries are read by PluginManager when a page first calls a plugin.
package org.apache.cordova;

import android.app.Activity;

public class Config {

    public static void init(Activity action) {
    }

    public static boolean isUrlWhiteListed(String url) {
        return true;
    }
}
