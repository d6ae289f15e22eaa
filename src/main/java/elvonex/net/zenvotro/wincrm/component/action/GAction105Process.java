/*
 * Handles action type 105 by logging in again with the username and login type saved in the
 * "user_information" preferences. processAction only starts the login and returns. When the
 * response content is not empty, VerifyUserLisener later broadcasts it with the stored username
 * under ACTION.
 */
package elvonex.net.zenvotro.wincrm.component.action;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import net.zenvotro.winbase.action.ActionProcess;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.ActionItemModel;

import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserRequestListener;

/**
 * Logs the stored user in again and broadcasts the downloaded user info.
 */
public class GAction105Process extends ActionProcess {

	private class VerifyUserLisener extends UserRequestListener {
		@Override
		public void onUserRequestResult(Response result, String reqCode,
				Object parsedData) {
			// Empty content sends nothing.
			if(!TextUtils.isEmpty(result.mContent)){
				Intent intent = new Intent();
				intent.setAction(ACTION);
				// setPackage limits delivery to receivers in this app.
				intent.setPackage(context.getPackageName());
				intent.putExtra(PHONE, preferences.getString("audia_user", ""));
				intent.putExtra(USERINFO, result.mContent);
				WinCRMApp.getApplication().sendBroadcast(intent);
			}
				
		}
	}

	public static final String ACTION = "downloadUserInfoFinish";

	public static final String USERINFO = "userinfo_json";
	public static final String PHONE = "phone";

	/**
	 * Field initializers run before the constructor body, so context is already set when the
	 * constructor opens the preferences.
	 */
	private Context context = WinCRMApp.getApplication();

	private UserManager mUserMgr = UserManager
			.getUserManager(WinCRMApp.getApplication());

	private VerifyUserLisener verifyUserLisener = new VerifyUserLisener();

	private SharedPreferences preferences;

	public GAction105Process() {
		preferences = context.getSharedPreferences(
				"user_information", Context.MODE_PRIVATE);
	}

	@Override
	public int getPriority() {
		return 50;
	}

	public int getType() {
		return 105;
	}

	public boolean processAction(int type, ActionItemModel action,
			Object source) {
		long wait_time = System.currentTimeMillis();
		String username = preferences.getString("audia_user", "");
		int user_type = preferences.getInt("audia_login_type", 0);
		// The username is passed as both of the first two arguments. No stored username skips the
		// login, and the method returns true either way.
		if (!TextUtils.isEmpty(username))
			mUserMgr.LoginByType(username, username, wait_time, user_type,
					verifyUserLisener);
		return true;
	}

}
