/*
 * Shows a debug screen of app and device details and lets the user upload them. fillData reads
 * each value once and both writes it to its TextView and, for most values, copies it into
 * mAppInfo. The submit button hands that same mAppInfo to WinProtocol446. The protocol callback
 * reports the outcome only by posting a message code to mhHandler, which shows the matching toast.
 * onCreate must set the layout before initTitleBar and fillData, because both look up views by id.
 */
package elvonex.net.zenvotro.wincrm.frame.debug;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.db.WinStatDBOperator;
import net.zenvotro.winbase.utils.DateUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol446;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;

public class DebugAppInfoActivity extends WinStatBaseActivity {

	/**
	 * Created fresh in each fillData call. The submit handler sends this instance, so an upload
	 * carries the values read when the screen was built, not current ones.
	 */
	private AppInfo mAppInfo;
	
	private WinProtocol446 mP446;
	

	/**
	 * Message codes shared by the upload callback and mhHandler. The handler shows nothing for any
	 * other code.
	 */
	private static final int UPLOAD_SUCCESS = 0;

	private static final int UPLOAD_FAILED = 1;

	/**
	 * The toasts run on the looper this handler was bound to when the activity was constructed,
	 * whatever thread delivers the protocol callback.
	 */
	private Handler mhHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPLOAD_SUCCESS:
				toast(R.string.dbg_upload_success);
				break;
			case UPLOAD_FAILED:
				toast(R.string.dbg_upload_failed);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acvt_debug_appinfo_layout);

		initTitleBar();
		fillData();
		fillListeners();
	}

	private void initTitleBar() {
		Button btnBack = (Button) findViewById(R.id.back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.dbg_app_info));

	}

	private void fillData() {

		mAppInfo = new AppInfo();

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo can return null when the device has no mobile network type. In that case
		// the APN row keeps its layout text and apnsToken stays null.
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (ni != null) {
			// String concatenation turns a null extra info into the text "null". For example, type
			// name "MOBILE" with no extra info gives "null/MOBILE".
			String apn = ni.getExtraInfo() + "/" + ni.getTypeName();
			setText(R.id.debug_apn, apn);
			mAppInfo.setApnsToken(apn);
		}
		
		
		String appname = WinBase.getAppnameString();
		setText(R.id.debug_dbg_app_name, appname);
		
		String appVersion = AppUtils.getApplicationVersion(this);
		setText(R.id.debug_app_version, appVersion);
		mAppInfo.setAppVersion(appVersion);

		String svnRev = WinProperty.getInstance().getParameter("SVN_ID");
		setText(R.id.debug_svn_version, svnRev);
		mAppInfo.setSvnVersion(svnRev);

		String naviUrl = WinProperty.getInstance().getParameter("NAVI_ADDRESS");
		setText(R.id.debug_navi_address, naviUrl);
		mAppInfo.setNaviURL(naviUrl);

		String platform = getString(R.string.platform_name);
		setText(R.id.debug_platform, platform);
		mAppInfo.setPlatform(platform);

		String group = getString(R.string.group_name);
		setText(R.id.debug_group, group);
		mAppInfo.setGroup(group);

		String src = getString(R.string.src_name);
		setText(R.id.debug_src, src);
		mAppInfo.setSrc(src);
		
		// The user name is only displayed; nothing here stores an account value in mAppInfo.
		AccountHelper accountHelper = AccountHelper.getInstance(this);
        String user = accountHelper.getUserName();
		setText(R.id.debug_user, user);

		crashTime();

		// A missing value is shown as an empty string, but mAppInfo keeps null for lastCrashView.
		String crashView = WinBaseShared.getShared(this, "crashclass");
		if (crashView != null) {
			mAppInfo.setLastCrashView(crashView);
		} else {
			crashView = "";
		}

		setText(R.id.debug_crash_page, crashView);

	}

	private void crashTime() {
		// Only the final row in the cursor's order is read, through moveToLast. An empty cursor
		// leaves both crash rows untouched.
		Cursor c = WinStatDBOperator.getInstance(this).getAllCrashEvents();

		if (c != null) {
			if (c.moveToLast()) {
				// The start time column holds a number stored as text. A non-numeric value makes
				// Long.parseLong throw NumberFormatException.
				setText(
						R.id.debug_app_crash_time,
						DateUtils.getyyyyMMddHHmmss(Long.parseLong(c.getString(c
								.getColumnIndex("stat_event_start_time")))));

				String path = c.getString(c
						.getColumnIndex("crash_log_path"));
				setText(R.id.debug_app_crash_log, path);
			}
			// The cursor is closed whenever it is non-null, including when it had no rows.
			c.close();
		}
	}

	private void fillListeners() {
		setOnClickListener(R.id.debug_app_submit, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each click builds a new protocol object and replaces mP446. Only the AppInfo
				// argument is supplied.
				mP446 = new WinProtocol446(WinCRMApp.getApplication(),mAppInfo, null, null, null);
				mP446.setCallback(new WinProtocolBase.onResultCallback() {

					@Override
					public void onProtocolResult(int error, Response response, String json) {

						// The outcome is chosen from response.mError, not from the error
						// parameter. Code 0 gives the success toast and 44601 gives the failure
						// toast. Any other code shows nothing.
						switch (response.mError) {
						case 0:
							Message msg = Message.obtain();
							msg.what = UPLOAD_SUCCESS;
							mhHandler.sendMessage(msg);

							break;
							
						case 44601:
							Message msgFail = Message.obtain();
							msgFail.what = UPLOAD_FAILED;
							mhHandler.sendMessage(msgFail);
							break;
						}
					}
				});
				mP446.sendRequest();
				
			}
		});
	}

	/**
	 * Plain value holder for the uploaded app details. As a non-static inner class, each instance
	 * is tied to the activity that created it.
	 */
	public class AppInfo {

		private String apnsToken;

		private String appVersion;

		private String svnVersion;

		private String naviURL;

		private String platform;

		private String group;

		private String src;

		private String currentAccount;

		private String lastCrashView;

		private String lastCrashLog;

		public String getApnsToken() {
			return apnsToken;
		}

		public void setApnsToken(String apnsToken) {
			this.apnsToken = apnsToken;
		}

		public String getAppVersion() {
			return appVersion;
		}

		public void setAppVersion(String appVersion) {
			this.appVersion = appVersion;
		}

		public String getSvnVersion() {
			return svnVersion;
		}

		public void setSvnVersion(String svnVersion) {
			this.svnVersion = svnVersion;
		}

		public String getNaviURL() {
			return naviURL;
		}

		public void setNaviURL(String naviURL) {
			this.naviURL = naviURL;
		}

		public String getPlatform() {
			return platform;
		}

		public void setPlatform(String platform) {
			this.platform = platform;
		}

		public String getGroup() {
			return group;
		}

		public void setGroup(String group) {
			this.group = group;
		}

		public String getSrc() {
			return src;
		}

		public void setSrc(String src) {
			this.src = src;
		}

		public String getCurrentAccount() {
			return currentAccount;
		}

		public void setCurrentAccount(String currentAccount) {
			this.currentAccount = currentAccount;
		}

		public String getLastCrashView() {
			return lastCrashView;
		}

		public void setLastCrashView(String lastCrashView) {
			this.lastCrashView = lastCrashView;
		}

		public String getLastCrashLog() {
			return lastCrashLog;
		}

		public void setLastCrashLog(String lastCrashLog) {
			this.lastCrashLog = lastCrashLog;
		}

	}
}
