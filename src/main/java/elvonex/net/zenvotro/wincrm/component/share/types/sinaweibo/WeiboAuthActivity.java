/*
 * Obtains a Sina Weibo OAuth2 access token and reports the outcome to the caller through the
 * activity result. onCreate reads the stored app key and redirect URL. If either is missing, it
 * first asks the server through ParserManager, and onResult saves the returned key and share
 * content before calling getToken. getToken reuses a stored valid token; otherwise it authorizes
 * through SsoHandler when a Weibo client of high enough version is installed, and through the web
 * dialog when none is. Both paths report to mAuthListener, and the result stays RESULT_CANCELED
 * unless a success path sets RESULT_OK.
 */
package elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.mobileinfo.AppInfo;
import net.zenvotro.winbase.mobileinfo.SoftwareInfo;
import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.G392ShareModel;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.share.ShareInterface;
import elvonex.net.zenvotro.wincrm.component.share.ShareManager;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;

public class WeiboAuthActivity extends Activity implements IParserListener {
	
	/** tag */
	private static final String TAG = WeiboAuthActivity.class.getSimpleName();
	/** debug */
	private boolean DEBUG = true;
	
	/** Minimal version code for qualified weibo sdk client. */
	private static final int QUALIFIED_WEIBO_CLIENT_VERSION_CODE = 196;
	/** Weibo package name. */
	private final static String WEIBO_CLIENT_PACKAGE_NAME = "com.sina.weibo";
	
	/** Control parser manager. */
	private ParserManager mParserManager;
	/** Request code */
	private int mReqcode;
	
	/** progress dialog. */
	private ProgressDialog mProgressDialog;
	/** Weibo client. */
	private Weibo mWeibo;
	/** Sso handler. */
	private SsoHandler mSsoHandler;
	/** Installed software info. */
	private SoftwareInfo mSwInfo;
	
	/** Activity layout elements. */
	private Button mBackBtn;
	
	/** ui handler */
	private Handler mHandler = new Handler();
	
	/** Sharetype */
	private String mContenttype = WeiboConstant.DEFAULT_CONTENT_TYPE;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(DEBUG) Log.d(TAG,TAG+".onCreate()");
		// Android requires window features to be requested before content is set, so this must
		// stay above setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acvt_share_weibo_auth_layout);
		// control elements
		mBackBtn = (Button)findViewById(R.id.back);
		mBackBtn.setOnClickListener(mClickListener);
		
		// parser manager
		mParserManager = ParserManager.getInstance(getApplicationContext());
		// Each activity instance takes its own request code, so onResult receives replies to this
		// activity's requests; onDestroy removes the listener under the same code.
		mReqcode = ParserManager.getReqCode();
		mParserManager.addListener(mReqcode, this);
		
		// key model
		WeiboKey key = WeiboHelper.getWeiboKey(getApplicationContext());
		Intent intent = getIntent();
		if(intent != null){
			// A content type passed by the caller replaces the default; it is sent to the server
			// and also used as the preference key for the saved share content.
			String ct = intent.getStringExtra(WeiboConstant.KEY_CONTENT_TYPE);
			if(ct != null)mContenttype = ct;
		}
		// Example: on a first launch both values are null, so the key is fetched from the server;
		// after a successful fetch a null URL is saved as "", so the next launch goes straight to
		// getToken.
		if(key.mAppKey == null || key.mUrl == null){
			getShareKey();
		}else{
			getToken(key);
		}
		
		// Acts as the default result; only onComplete, or a click on the auth dialog, changes it
		// afterwards.
		setResult(Activity.RESULT_CANCELED);
		
	}
	
	/** Request share key and secret. */
	private void getShareKey(){
		// params
		mProgressDialog = ProgressDialog.show(WeiboAuthActivity.this, getString(R.string.app_name), 
				getString(R.string.weibo_auth));
		JSONObject json = new JSONObject();
		try{
			json.put(ShareInterface.PARAM_SHARE_TYPE, ShareManager.TYPE_SINA_WEIBO);
			json.put(ShareInterface.PARAM_CONTENT_TYPE, mContenttype);
		}catch(JSONException e){
			// A put failure is only logged; the request below still goes out carrying whatever
			// fields were set.
			Log.e(TAG, "failed to gen json",e);
		}
		
		// get key
		mParserManager.getInfo(mReqcode, 
						ParserConstants.GET_TYPE_392_SHARE, 
						NaviHelper.getInstance(getApplicationContext()).getQueryUrl(), 
						json.toString(), 
						true);

	}
	
	/** Get token. */
	private void getToken(WeiboKey key){
		// weibo client
		mWeibo = Weibo.getInstance(key.mAppKey, key.mUrl);
		// Must be created before isWeiboClientInstalled runs, because that method reads the
		// installed package list through it.
		mSwInfo = new SoftwareInfo(this);
		
		// check token
		Oauth2AccessToken oat = WeiboHelper.getAccessToken(WeiboAuthActivity.this);
		// A stored token whose session is still valid skips authorization; the success dialog sets
		// RESULT_OK once the user dismisses it.
		if(oat != null && true == oat.isSessionValid()){
			// has existed access token
			showAuthDialog(R.string.weibo_auth_success, RESULT_OK);
		}else{
			if(!isWeiboClientInstalled()){
				// no qualified weibo client, authorize through web dialog
				mWeibo.authorize(WeiboAuthActivity.this, mAuthListener);
			}else{
				// qualified weibo client installed, authorize through sso
				mSsoHandler = new SsoHandler(WeiboAuthActivity.this, mWeibo);
				// The SSO reply comes back as an activity result, which onActivityResult forwards
				// to this handler.
				mSsoHandler.authorize(mAuthListener);
			}
		}
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {

			mProgressDialog.dismiss();
		}

		// Unregisters the listener added in onCreate, using the same request code.
		mParserManager.removeListener(mReqcode);
	}
	
	/** Weibo authorization listener. */
	private WeiboAuthListener mAuthListener = new WeiboAuthListener(){

		@Override
		public void onComplete(Bundle bundle) {
			// get token, token expired time
			String token = bundle.getString("access_token");
			String expires_in = bundle.getString("expires_in");
			// The expiry arrives as the string from the "expires_in" bundle value and is passed to
			// Oauth2AccessToken unchanged.
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
			// Only a valid token is saved and ends the activity with RESULT_OK; otherwise the
			// activity stays open and the result is left as it was.
			if (accessToken.isSessionValid()) {
				// save token
				WeiboHelper.saveOauth2AccessToken(WeiboAuthActivity.this, accessToken);
				// notification and finish
				setResult(RESULT_OK);
				finish();
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			// The error, cancel and exception callbacks all show the same failure dialog, which
			// sets RESULT_CANCELED.
			showAuthDialog(R.string.weibo_auth_fail, RESULT_CANCELED);
		}

		@Override
		public void onCancel() {
			showAuthDialog(R.string.weibo_auth_fail, RESULT_CANCELED);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showAuthDialog(R.string.weibo_auth_fail, RESULT_CANCELED);
			
		}
		
	};
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/** Show dialog */
	private void showAuthDialog(int msgId,int result){
		final WinCrmDialog dlg = new WinCrmDialog(WeiboAuthActivity.this);
		dlg.setTitle(R.string.weibo_auth);
		dlg.setMessage(getString(msgId));
		dlg.setButtonOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The result is applied only when the user clicks. The dialog is then dismissed
				// and the activity navigates back.
				WeiboAuthActivity.this.setResult(result);
				dlg.dismiss();
				NaviEngine.doJumpBack(WeiboAuthActivity.this, NaviEngine.NAVI_ANIMATION_FLIP_FROM_LEFT);
			}
			
		});
		dlg.show();
	}
	
	/** 
	 * To check if a Weibo client whose version code is at least
	 * QUALIFIED_WEIBO_CLIENT_VERSION_CODE has been installed. 
	 */
	private boolean isWeiboClientInstalled(){
		
		// get version codes of all installed Weibo clients.
		List<Integer> qulified = new ArrayList<Integer>();
		// The installed apps come back as a list of lists, and every inner list is scanned.
		List<ArrayList<AppInfo>> appList = mSwInfo.getSoftInfo(this);
		if(appList!=null && appList.size()>0){
			int m = appList.size();
			for(int i=0;i<m;++i){
				ArrayList<AppInfo> apps = appList.get(i);
				if(apps != null && apps.size() > 0){
					int n = apps.size();
					for(int j=0;j<n;++j){
						AppInfo info = apps.get(j);
						String pkgName = info.getPackageName();
						int code = info.getVersionCode();
						// A package counts when either name contains the other, so a name that
						// extends the Weibo package name also matches.
						if(pkgName.contains(WEIBO_CLIENT_PACKAGE_NAME) || WEIBO_CLIENT_PACKAGE_NAME.contains(pkgName)){
							qulified.add(code);
						}
					}
				}
			}
		}
		
		// find at least one client passing qualification check.
		if(qulified.size()>0){
			for(int qualifiedCode:qulified){
				Log.d(TAG, "the code:"+qualifiedCode);
				// Example: collected codes [150, 200]. 150 is below 196, then 200 is at least 196,
				// so the method returns true.
				if(qualifiedCode >= QUALIFIED_WEIBO_CLIENT_VERSION_CODE)return true;
			}
		}
		
		return false;
	}
	
	// ///////////////////////////////////////////////
	// UI events
	// ///////////////////////////////////////////////
	/** click listener. */
	private OnClickListener mClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			
			case R.id.back:
				NaviEngine.doJumpBack(WeiboAuthActivity.this, NaviEngine.NAVI_ANIMATION_FLIP_FROM_LEFT);
				break;
			}
		}
		
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mSsoHandler is only set on the SSO path; after the web dialog or the stored-token path,
		// nothing is forwarded.
		if(mSsoHandler != null)mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	}


	@Override
	public void onResult(int type, int reqCode, Response response,
			String msg) {
		// cancel progress tips
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// parse type
		switch(type){
		
		case ParserConstants.GET_TYPE_392_SHARE:
			if(response == null){
				// A null response or a nonzero error finishes with the RESULT_CANCELED set in
				// onCreate.
				finish();
			}else{
				if(0 == response.mError){
					// get model
					G392ShareModel model = new G392ShareModel();
					model.instance(response.mContent);
					// save key
					final WeiboKey key = new WeiboKey();
					key.mAppKey = model.mAppKey;
					key.mAppSecret = model.mAppSecret;
					// Storing "" instead of null makes the null check in onCreate pass on later
					// launches, so the key is not fetched again.
					key.mUrl = model.mUrl==null ? "" : model.mUrl;
					WeiboHelper.saveWeiboKey(getApplicationContext(), key);
					// The content is stored under the content type passed in the intent.
					WeiboHelper.saveContent(getApplicationContext(), mContenttype, model.mContent);
					// get token
					mHandler.post(new Runnable(){

						@Override
						public void run() {
							getToken(key);
						}
						
					});
					
				}else{
					finish();
				}
			}
			break;
		}
	}
}
