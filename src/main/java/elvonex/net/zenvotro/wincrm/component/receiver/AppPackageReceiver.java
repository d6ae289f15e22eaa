/*
 * Logs package-related system broadcasts by action, each action checked in its own `if`. For an
 * added package it looks up the intent's data string in the private "wincrm_app" preferences and,
 * on a match, fetches the notification manager instance into a field.
 */
package elvonex.net.zenvotro.wincrm.component.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import net.zenvotro.winbase.notification.WinNotificationManager;

public class AppPackageReceiver extends BroadcastReceiver {

    private final static String TAG = AppPackageReceiver.class.getSimpleName();

    private WinNotificationManager mNtfManager;
    @Override 
    public void onReceive(Context context, Intent intent) { 
     
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){ 
            // For package broadcasts the data string is the whole data URI, "package:" plus the
            // name, so the preference key must use that same form to match.
            String packageName = intent.getDataString();
            Log.i(TAG, "有应用被被添加,包名是:" + packageName);
            SharedPreferences preferences = context.getSharedPreferences("wincrm_app", Context.MODE_PRIVATE);
            // `contains` only tests that the key exists, whatever its stored value.
            if (preferences.contains(packageName)) {
                mNtfManager = WinNotificationManager.getInstance(context);
            }
        }
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_INSTALL)){
            Log.i(TAG, "有应用被安装,包名是:" + intent.getDataString());
        }
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_RESTARTED)){
            Log.i(TAG, "有应用被重启，包名是：" + intent.getDataString());
        }
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_CHANGED)){
            Log.i(TAG, "有应用被改变,包名是：" + intent.getDataString());
        }
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)){
            Log.i(TAG, "有应用被替换，包名是：" + intent.getDataString());
        }
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
            Log.i(TAG, "有应用被删除，包名是：" + intent.getDataString());
        }
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_DATA_CLEARED)){
            Log.i(TAG, "有应用在清除数据，包名是：" + intent.getDataString());
        }
    }
     
}
