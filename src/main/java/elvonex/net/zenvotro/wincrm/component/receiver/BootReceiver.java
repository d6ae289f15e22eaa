/*
 * Runs the app's service start-up and then beacon initialisation for any broadcast it receives,
 * since it never checks the intent action.
 */
package elvonex.net.zenvotro.wincrm.component.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import elvonex.net.zenvotro.wincrm.WinCRMApp;

public class BootReceiver   extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WinCRMApp.startServices(context);
        WinCRMApp.winBeaconInit(context);
    }
}
