/*
 * Welcome screen that shows its layout and waits for the enter button. The button opens the main
 * tab intent through NaviEngine, the same target the login screen uses for returning users.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;

public class FC_2134_WelcomeActivity extends WinStatBaseActivity implements
		View.OnClickListener {

	private Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acvt_mmbr_fc_2134_welcome);
		mActivity = FC_2134_WelcomeActivity.this;
		findViewById(R.id.btn_enter).setOnClickListener(this);
	}

	/**
	 * Uses doJumpForwardFinish, the same navigation call as the login screen, with the app's main
	 * tab intent.
	 */
	private void toMainActivity() {
		Intent intent = WinCRMApp.getMainTabIntent(mActivity);
		NaviEngine.doJumpForwardFinish(mActivity, intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_enter:
			toMainActivity();
			break;
		}
	}
}
