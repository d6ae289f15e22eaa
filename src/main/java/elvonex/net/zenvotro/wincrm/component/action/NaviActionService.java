/*
 * IntentService that, for each intent, either fetches navigation data and then logs in, or logs in
 * directly when a login URL is already known. The navigation request goes out through
 * ParserManager with the NAVI_ADDRESS property. Its result reaches NaviStateListener under the
 * class-wide request code, and the listener saves the content and then starts the login. Login
 * results are received by LoginStateListener and ignored.
 */
package elvonex.net.zenvotro.wincrm.component.action;

import android.app.IntentService;
import android.content.Intent;

import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.property.WinProperty;

import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserRequestListener;

/**
 * Retrieve navigation address and submit userInfo
 */
public class NaviActionService extends IntentService {

	private static final String TAG = NaviActionService.class.getSimpleName();
	private NaviHelper mNaviHelper;
	private ParserManager mParserManager;
	private UserManager mUserMgr;

	/**
	 * get => 0; post => 1; action => 2
	 */
	public static final int GET_ACTION = 0;
	public static final int POST_ACTION = 1;
	public static final int ACTION_ACTION = 2;
	
	public static final String EXTRA_ACTION = "action";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_ACTIONID = "actionId";
	public static final String EXTRA_EXTRA = "extra";

	private LoginStateListener mLoginListener = new LoginStateListener();
	private NaviStateListener mNaviListener = new NaviStateListener();

	/**
	 * Static, so the whole class shares one request code, taken when the class loads. onCreate
	 * registers NaviStateListener under this code.
	 */
	private static int mReqCode = ParserManager.getReqCode();

	public NaviActionService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mParserManager = ParserManager.getInstance(this);
		// Registered in onCreate, before any onHandleIntent call, so the result of getInfo has a
		// listener to reach.
		mParserManager.addListener(mReqCode, mNaviListener);
		mNaviHelper = NaviHelper.getInstance(this);
		mUserMgr = UserManager.getUserManager(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null login URL means no navigation data is stored yet, so that data is fetched first.
		if (mNaviHelper.getLoginUrl() == null) {
			doNaviAction();
		} else {
			doLoginAction();
		}
	}

	private void doNaviAction() {
		mParserManager.getInfo(mReqCode, ParserConstants.GET_TYPE_NAVI, WinProperty.getInstance().getParameter("NAVI_ADDRESS"), null, false);
	}

	private void doLoginAction() {
		mUserMgr.LoginEnterprise(null, null, mLoginListener, 1);
	}

	private class NaviStateListener implements IParserListener {

		@Override
		public void onResult(int type, int reqcode, Response response,
				String result) {
			// Only a successful navigation result continues to login; any other result ends the
			// chain with no login.
			if (type == ParserConstants.GET_TYPE_NAVI && response.mError == 0) {
				mNaviHelper.saveNaviModel(response.mContent);
				doLoginAction();
			}
		}
	}

	private class LoginStateListener extends UserRequestListener {
		@Override
		public void onUserRequestResult(Response result, String reqCode,
				Object parsedData) {

		}
	}

}
