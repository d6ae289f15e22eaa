/*
 * Enterprise variant of the password change. It reuses the parent's validation, result dialogs and
 * handler flow, and swaps in its own layout, request call and success step.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import android.content.Intent;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserRequestListener;
import net.zenvotro.winbase.msg.MsgCenter;

public class FC_2161_ModifyPasswordEnt extends FC_2160_ModifyPassword{
	
	@Override
	protected int getLayout() {
		return R.layout.acvt_mmbr_modify_pwd_layout_dihonet;
	}
	
	@Override
	protected void modifyPwd(String oldPwd, String newPwd, UserRequestListener l) {
		mUserMgr.modifyPasswordEnterprise(oldPwd, newPwd, mResetPwdPersonalInfoListener);
	}
	
	@Override
	protected void onModifySuccess() {
		// After a successful change the user is logged out, MsgCenter event 1000 is fired, and
		// LoginActivity replaces this screen instead of jumping back. This matches FC_2240's
		// logout, except that the settings store is not wiped.
		UserManager.getUserManager(this).Logout();
		MsgCenter.fire(this, 1000, new Object[0]);
		Intent i = new Intent(this, LoginActivity.class);
		NaviEngine.doJumpForwardFinish(this, i);
	}
}
