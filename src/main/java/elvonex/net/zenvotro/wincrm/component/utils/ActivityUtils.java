/*
 * Builds an intent for a web-content screen, fills it with a fixed set of extras (local flag
 * false, the title, and the URL under the content directory key), and hands it to NaviEngine for
 * forward navigation. The second overload loads the target activity class by name at run time
 * instead of using WebContentActivity.
 */
package elvonex.net.zenvotro.wincrm.component.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.component.contentshare.webcontent.WebContentActivity;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;

/**
 * Activity工具类
 */
public class ActivityUtils {

    /**
     * 启动一个web页面的activity
     * @param acvt
     * @param url
     * @param title
     */
    public static void startWebActivity(Activity acvt, String url, String title) {
        Intent intent = new Intent(acvt, WebContentActivity.class);
        Bundle bundle = new Bundle();
        // Both overloads write the same three keys, so any activity loaded by name must read these
        // same keys.
        bundle.putBoolean("islocal", false);
        bundle.putString("contenttitle", title);
        bundle.putString("contentdir", url);
        intent.putExtras(bundle);
        NaviEngine.doJumpForward(acvt, intent);
    }
    
    /**
     * 启动一个web页面的actvity
     * @param className
     * @param acvt
     * @param url
     * @param title
     */
    public static void startWebActivity(String className, Activity acvt, String url, String title) {
        Class c;
        try {
            // An unknown class name throws ClassNotFoundException. That exception is only printed,
            // so nothing opens and the caller is not told.
            c = ActivityUtils.class.getClassLoader().loadClass(className);
            Intent intent = new Intent(acvt, c);
            Bundle bundle = new Bundle();
            bundle.putBoolean("islocal", false);
            bundle.putString("contenttitle", title);
            bundle.putString("contentdir", url);
            intent.putExtras(bundle);
            NaviEngine.doJumpForward(acvt, intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
