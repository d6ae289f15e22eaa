package elvonex.net.zenvotro.wincrm.component.action;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.zenvotro.winbase.action.ActionProcess;
import net.zenvotro.winbase.parser.model.ActionItemModel;

import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.notification.AlertActivity;

/**
 * Types 504 to 506 are handled identically: AlertActivity is launched only while another package's
 * activity is in front.
 */
public class Action504505506Process extends ActionProcess {
    private static final String TAG = Action504505506Process.class.getSimpleName();

    @Override
    public int getType() {
        return 504;
    }

    @Override
    public boolean processAction(int type, ActionItemModel item, Object data) {
        boolean result = true;
        String msg = item.mMsg;
        String treeCode = item.mPage;
        // A null message sets the result to false, but the alert is still launched.
        if (msg == null) {
            Log.d(TAG, "action without message, error");
            result = false;
        }

        switch (type) {
        case 504:
        case 505:
        case 506:
            ActivityManager am = (ActivityManager) WinCRMApp.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            // Only the single top task is read, and only its top activity's package is compared.
            ActivityManager.RunningTaskInfo rti = am.getRunningTasks(1).get(0);
            String currentRunningPackageName = rti.topActivity.getPackageName();
            if (!WinCRMApp.getApplication().getPackageName().equals(currentRunningPackageName)) {
                Intent intent = new Intent(WinCRMApp.getApplication(), AlertActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("msg", msg);
                intent.putExtra("page", treeCode);
                intent.putExtra("pagetype", item.mPageType);
                // Starting from the application context rather than an activity requires NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                WinCRMApp.getApplication().startActivity(intent);
            }
            break;
        }
        return result;
    }

    @Override
    public int getPriority() {
        return 50;
    }
}
