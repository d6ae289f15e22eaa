/*
 * Shows AlertActivity in a new task for action types 504 to 506. The type, message, page tree code
 * and page type go along as extras, so the activity can tell which variant it is handling.
 */
package elvonex.net.zenvotro.wincrm.component.action;

import android.content.Intent;
import android.util.Log;

import net.zenvotro.winbase.action.ActionProcess;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.model.ActionItemModel;

import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.notification.AlertActivity;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;

/**
 * Types 504 to 506 are handled identically: AlertActivity is launched only while the app is not in
 * front.
 */
public class Action504505506Process extends ActionProcess {
    private static final String TAG = Action504505506Process.class.getSimpleName();

    @Override
    public int getType() {
        // Only the 504 constant is reported here, while processAction accepts all three types.
        return ParserConstants.ACTION_TYPE_504_DLG_SILENT;
    }

    @Override
    public boolean processAction(int type, ActionItemModel item, Object data) {
        boolean result = true;
        String msg = item.mMsg;
        String treeCode = item.mPage;
        // A null message marks the result false, but the alert is still launched and carries a
        // null message extra.
        if (msg == null) {
            Log.d(TAG, "action without message, error");
            result = false;
        }

        // Any other type launches nothing and returns true, unless the message was null.
        switch (type) {
        case ParserConstants.ACTION_TYPE_504_DLG_SILENT:
        case ParserConstants.ACTION_TYPE_505_DLG_AUDIO:
        case ParserConstants.ACTION_TYPE_506_DLG_VIB_AUDIO:
            // The app's own process is checked for foreground importance.
            boolean ownAppInFront = AppUtils.appIsRunning(WinCRMApp.getApplication());
            if (!ownAppInFront) {
                Intent intent = new Intent(WinCRMApp.getApplication(), AlertActivity.class);
                intent.putExtra(AlertActivity.EXTRA_TYPE, type);
                intent.putExtra(AlertActivity.EXTRA_MSG, msg);
                intent.putExtra(AlertActivity.EXTRA_PAGE, treeCode);
                intent.putExtra(AlertActivity.EXTRA_PAGE_TYPE, item.mPageType);
                // This flag is needed because the activity is started from the application
                // context, which has no task of its own.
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
