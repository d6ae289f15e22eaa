/*
 * Receives the update broadcast that UpdateTask schedules through AlarmManager and starts
 * UpdateService, which runs the task at the head of ResourceUpdater's queue.
 */
package elvonex.net.zenvotro.wincrm.component.resmgr.updater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UpdateReceiver extends BroadcastReceiver {

      public static final String UPDATE_ACTION = "elvonex.net.zenvotro.wincrm.RESOURCE_UPDATE";
      private static final String TAG = UpdateReceiver.class.getSimpleName();

      @Override
      public void onReceive(Context context, Intent intent) {
          Log.d(TAG, "receive action:" + intent.getAction());
          if(intent.getAction().equals(UPDATE_ACTION)) {
              startUpdateService(context);
          }
      }

      private void startUpdateService(final Context context) {

          // This thread only issues startService; the update work itself runs later on the
          // service's own worker thread.
          new Thread(new Runnable() {

              public void run() {
                  Intent actIntent = new Intent(context, UpdateService.class);
                  context.startService(actIntent);
              }
          }).start();
      }

}
