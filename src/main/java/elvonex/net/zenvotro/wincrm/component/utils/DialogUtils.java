/*
 * Shows three kinds of WinCrmDialog: a confirmation that runs a callback, a plain message, and a
 * diagnostics dialog listing build, navigation, platform, group, source and account values. The
 * diagnostics dialog also flips a stored debug flag between "1" and "0" through WinBaseShared.
 * Every click listener dismisses its dialog. Each dialog is shown only after its message, titles
 * and listeners are set.
 */
package elvonex.net.zenvotro.wincrm.component.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.shared.WinBaseShared;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMConstant;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;

/**
 * 显示dialog的帮助类
 */
public class DialogUtils {

    /**
     * 显示确认事件dialog
     * 
     * @param context
     * @param msg
     * @param onOK
     */
    public static void confirmDlg(Context context, String msg, final Runnable onOK) {
        // The first listener dismisses before calling onOK. A null onOK makes it act like the
        // second listener, which only dismisses.
        final WinCrmDialog dlg = new WinCrmDialog(context, 2);
        dlg.setMessage(msg);
        dlg.setButtonOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dlg.dismiss();
                        if (onOK != null) {
                            onOK.run();
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });
        dlg.setOkBtnTitle(context.getString(R.string.ok));
        dlg.setCancelBtnTitle(context.getString(R.string.cancel));
        dlg.show();
    }
    
    /**
     * 显示提示事件dialog
     * 
     * @param message
     * @param context
     */
    public static void showMsgDialog(String message,Context context) {
        // Only one listener is set and it only dismisses, so the message dialog gives the caller
        // no result.
        final WinCrmDialog dialog = new WinCrmDialog(context, 1);
        dialog.setMessage(message);
        dialog.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        dialog.show();
    }
    
    /**
     * 显示debug事件dialog 
     * 
     * @param mActivity
     */
    public static void showDebugDialog(final Activity mActivity) {

        final WinCrmDialog dlg = new WinCrmDialog(mActivity, 2);

        String svn = "svn rev: " + WinProperty.getInstance().getParameter("SVN_ID")
                + "\n";

        String navi = "navi url: " + WinProperty.getInstance().getParameter("NAVI_ADDRESS")
                + "\n";

        String platform = "platform: " + mActivity.getString(R.string.platform_name)
                + "\n";

        String group = "group: " + mActivity.getString(R.string.group_name)
                + "\n";

        String src = "src: " + mActivity.getString(R.string.src_name)
                + "\n";

        String user = "user: " + AccountHelper.getInstance(mActivity).getUserName()
                + "\n";

        dlg.setMessage(svn + navi + platform + group + src + user);
        
        // The cancel button title is picked from the flag as it is read now. "1" offers to close
        // debug mode, and any other value, including null, offers to open it.
        String debug = WinBaseShared.getShared(mActivity, WinCRMConstant.WINCRM_DEBUG_FLAG);
        
        if ("1".equals(debug))
        {
        	dlg.setCancelBtnTitle(mActivity.getString(R.string.close_debug_mode));
        }
        else
        {
        	dlg.setCancelBtnTitle(mActivity.getString(R.string.open_debug_mode));
        }

        dlg.setButtonOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dlg.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	
                    	// The flag is read again at click time rather than reusing the earlier
                    	// value, so the toggle follows what is stored when the button is pressed.
                    	String debug = WinBaseShared.getShared(mActivity, WinCRMConstant.WINCRM_DEBUG_FLAG);
                    	
                    	if ("1".equals(debug))
                        {
                    		debug = "0";
                        }
                        else
                        {
                        	// Only the switch to "1" calls AppUtils.copyFiles, and it runs before
                        	// the new flag is saved. Switching back to "0" copies nothing.
                        	debug = "1";
                        	
                        	AppUtils.copyFiles(mActivity);
                        }

                    	// Example: a stored "1" becomes "0", and a stored "0" or no value becomes
                    	// "1" after the copy.
                    	WinBaseShared.setShared(mActivity, WinCRMConstant.WINCRM_DEBUG_FLAG, debug);
                    	
                        dlg.dismiss();
                    }
                });
        dlg.show();
    }
}
