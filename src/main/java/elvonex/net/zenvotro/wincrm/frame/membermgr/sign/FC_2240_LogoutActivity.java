/*
 * Activity with no layout of its own that asks at once for logout confirmation. Confirming wipes
 * the saved login settings, logs the user out, fires MsgCenter event 1000 and replaces this
 * activity with LoginActivity. Cancel, or dismissing the dialog with back, only finishes the
 * activity. The SerialMap opened in onCreate stays open for onLogout and is closed in onDestroy.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import net.zenvotro.winbase.msg.MsgCenter;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.utils.sql.SerialMap;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;

/**
 * fc-2240-注销
 *
 */
public class FC_2240_LogoutActivity extends WinStatBaseActivity {
    
    private SerialMap map;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageInfo("FC_2240", null, null, getString(R.string.logout));
        map = new SerialMap(this, "login", "settings");
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onLogout();
            }
            
        });
        
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
            
        });
        
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
        
        builder.setMessage(getString(R.string.logout_confirm_msg));
        builder.setTitle(R.string.logout);
        // With the dialog cancelable, the back key reaches the cancel listener, which finishes the
        // activity so no blank screen is left behind.
        builder.setCancelable(true);
        builder.create().show();
    }

    private void onLogout() {
        // clear empties the whole "login"/"settings" store, not only the password keys that
        // FC_2160 removes.
        map.clear();
        UserManager.getUserManager(this).Logout();
        MsgCenter.fire(this, 1000, new Object[]{});
        Intent i = new Intent(this, LoginActivity.class);
        NaviEngine.doJumpForwardFinish(this, i);
    }

    @Override
    protected void onDestroy() {
        // map is always assigned in onCreate, so it is closed here before the superclass teardown.
        map.close();
        super.onDestroy();
    }
}
