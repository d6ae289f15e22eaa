/*
 * On a connectivity broadcast, counts the device as online if either Wi-Fi or mobile is CONNECTED.
 * When online it fires message 1100 to the message centre, and when online with an invalid account
 * it also starts NaviActionService.
 */
package elvonex.net.zenvotro.wincrm.component.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.log.LOG;

import elvonex.net.zenvotro.wincrm.component.action.NaviActionService;
import net.zenvotro.winbase.msg.MsgCenter;

public class NetWorkStateChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        
        boolean isNetworkConnected = false;
        ConnectivityManager cm = (ConnectivityManager) 
        context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //check WIFI
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // `getNetworkInfo` can return null when the device lacks that network type; a null state
        // never equals CONNECTED.
        NetworkInfo.State stateWifi = wifiInfo != null ? wifiInfo.getState() : null;
        
        if (NetworkInfo.State.CONNECTED == stateWifi) {
            isNetworkConnected = true;
        }
        
        //check GPRS
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State stateGprs = mobileInfo != null ? mobileInfo.getState() : null;
        
        if (NetworkInfo.State.CONNECTED == stateGprs) {
            isNetworkConnected = true;
        }
        
        //网络连接上时通知消息中心
        if (isNetworkConnected) {
            // Fired on every connected broadcast, whatever the account state, with empty
            // arguments.
            MsgCenter.fire(this, 1100, new Object[]{});
        }
        
        AccountHelper accountHelper = AccountHelper.getInstance(context);
        
        boolean isAccountValid = accountHelper.accountIsValid();
        
        // The service starts only when connected and the account is not valid. The else branch
        // logs "disconnected" even when connected with a valid account.
        if (isNetworkConnected && !isAccountValid) {
            LOG.D("NetWorkStateChangedReceiver", "net work is connected");
            final Intent it = new Intent(context, NaviActionService.class);
            context.startService(it);
        } else {
            LOG.D("NetWorkStateChangedReceiver", "net work is disconnected");
        }
    }

}
