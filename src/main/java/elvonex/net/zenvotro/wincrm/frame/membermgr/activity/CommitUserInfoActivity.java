/*
 * Collects a mobile number, address and zip code from a logged-in member and submits either a
 * score-for-gift exchange or a trial product application for the items held in the shared
 * ShopTrolley. onCreate reads the intent extras to pick the mode and binds the commit button, and
 * onResume either sends the user to login or fills the form from UserManager through updateUI. A
 * click validates the fields with checkUserInfo, requires a complete profile, then sends a
 * WinProtocol416 or WinProtocol417 request. Its callback, onProtocolResult, posts a Message to
 * UpdateHandler, which shows the result dialog, adjusts the stored score and clears the trolley.
 * From the result dialog the member can share through the Weibo SDK or a system chooser, and
 * mCommitSuccess decides whether leaving reports RESULT_OK.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.zenvotro.winbase.areas.AreaManager;
import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol416;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol417;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.ErrorInfoConstants;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserAddress;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;
import elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo.WeiboAccount;
import elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo.WeiboAuthActivity;
import elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo.WeiboConstant;
import elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo.WeiboHelper;
import elvonex.net.zenvotro.wincrm.component.shoptrolley.Production;
import elvonex.net.zenvotro.wincrm.component.shoptrolley.ShopTrolley;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserMgrUtils;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.component.utils.UserAccountMatcher;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.frame.membermgr.award.AwardInfoUtils;
import elvonex.net.zenvotro.wincrm.frame.membermgr.sign.FC_2132_Login;

public class CommitUserInfoActivity extends WinStatBaseActivity implements WinProtocolBase.onResultCallback {
    /**
     * The name watcher only shows a toast when the trimmed name is exactly 25 characters long;
     * nothing here cuts the text, so any length limit has to come from the layout.
     */
    public static final int NAME_MAX_LEN = 25;
    /**
     * The mobile watcher toasts at exactly 11 trimmed characters, and only while mShowMobileToast
     * is true, which means the field has focus.
     */
    public static final int MOBILE_MAX_LEN = 11;

    /**
     * Intent extra keys read in onCreate; TYPE selects SCORE_EXCHANGE or TRIAL_PRODUCT, and
     * CAMPAIGNID is passed only to the trial request.
     */
    protected static final String TITLE = "title";
    protected static final String TYPE = "type";
    protected static final String CAMPAIGNID = "campaignid";

    //for access SharedPreferences
    protected static final String SET_BTUUON_FREETRY_DISABLE = "set_button_freetry_disable";

    /**
     * Result codes of checkUserInfo, turned into messages by showCheckResult; checkUserInfo
     * returns the first failure it meets, so only one problem is reported per click.
     */
    private static final int OK = 0;
    private static final int NO_MOBILE = 1;
    private static final int NO_ADDRESS = 2;
    private static final int NO_ZIPCODE = 3;
    private static final int NO_ENOUGH_SCORE = 4;
    private static final int ZIPCODE_ERR = 5;
    private static final int MOBILE_ERR = 6;

    /**
     * Request codes for NaviEngine.doJumpForwardWithResult; onActivityResult closes this screen
     * when either the login or the profile screen returns anything other than RESULT_OK.
     */
    private static final int RESULT_LOGIN = 2;
    private static final int RESULT_COMPLETE_USERINFO = 3;

    /**
     * Message.what values for UserInfoHandler; the matching arg1 is 0 to set the toast flag and 1
     * to clear it.
     */
    private static final int SHOW_ZIP_TOAST = 100;
    private static final int SHOW_MOBILE_TOAST = 101;
    /**
     * Values of the TYPE extra; onCreate falls back to SCORE_EXCHANGE when the extra is absent.
     */
    public static final int TRIAL_PRODUCT = 1;
    public static final int SCORE_EXCHANGE = 0;
    public static final String TAG = "CommitUserInfoActivity";

    /**
     * When true, onShareWeiBoClick posts through the Weibo SDK (authorising first if no account is
     * stored); when false it opens a generic Android share chooser instead.
     */
    private static boolean SUPPORT_WEIBO_SHARE = true;
    /**
     * Weibo outcome codes for mUpdateHandler: ACTION_ISSUE_WEIBO (24) is the what, and 21, 22 or
     * 23 travel in arg1, where onEndIssueWeibo treats only ISSUE_WEIBO_OK as success.
     */
    private static final int WEIBO_BASE = 20;
    private static final int ISSUE_WEIBO_IO_EXCEPTION = WEIBO_BASE + 1;
    private static final int ISSUE_WEIBO_ERR = WEIBO_BASE + 2;
    private static final int ISSUE_WEIBO_OK = WEIBO_BASE + 3;
    private static final int ACTION_ISSUE_WEIBO = WEIBO_BASE + 4;
    /**
     * Request code for WeiboAuthActivity; onActivityResult shares on RESULT_OK and reports an auth
     * failure otherwise.
     */
    private static final int WEIBO_REQ_CODE = 25;

    /**
     * The request in flight, kept so onDestroy can call removeCallback on it; each commit replaces
     * it with a new protocol object.
     */
    private WinProtocolBase mProtocal;
    private ShopTrolley mShopTrolley;
    private AreaDBWrapper mDBWrapper;
    private UserInfoHandler mUserInfoHandler;
    private UserManager mUserMgr;
    /**
     * Created when the field is initialised, so it is bound to the Looper of the thread building
     * the activity; protocol and Weibo results are posted to it so their dialogs run there.
     */
    private UpdateHandler mUpdateHandler = new UpdateHandler();

    /**
     * Set by showFinishUserInfo; the next updateUI that finds a complete profile clears it and
     * sends one refresh message to UserInfoHandler.
     */
    private boolean mNeedUpdate = false;
    /**
     * Both toast flags change only through UserInfoHandler messages, so a focus change takes
     * effect when that message is handled, not at once.
     */
    private boolean mShowZipToast = false;
    private boolean mShowMobileToast = false;
    /**
     * Set true whenever a 416 or 417 result is handled, whether or not it succeeded; both back
     * paths then call setResult(RESULT_OK).
     */
    private boolean mCommitSuccess;
    /**
     * Blocks a second commit while one is checking or in flight; every early return and the
     * protocol result in UpdateHandler reset it.
     */
    private boolean mCommitIsRunning;
    /**
     * updateUI runs on every resume, so this flag keeps each field to a single TextWatcher instead
     * of stacking a new one per call.
     */
    private boolean mTextWatchersAdded = false;

    /**
     * Latest trimmed field text, kept up to date by the watchers; the mobile and zip focus
     * listeners validate these copies rather than reading the views.
     */
    private String mName;
    private String mMobileNumber;
    private String mDetailAddress;
    private String mZipCodeContent;

    private Button mCommit;
    private EditText mNameView;
    private EditText mMobileNum;
    private EditText mAddress;
    private EditText mZipCode;

    /**
     * title feeds the title bar and setPageDesp; mFcCode is derived from type in onCreate, and
     * mPFcCode is the "pfc" extra passed in by the caller.
     */
    private String title;
    private int type;
    private String mFcCode;
    private String mPFcCode;
    private String campaignid;

    private Activity mContext;
    /**
     * Snapshot assigned by updateUI; checkUserInfo, both commit methods and updateUserScore read
     * it, so it must be set by onResume before a commit can proceed.
     */
    private UserInfo mUserInfo;
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to be called before setContentView; Android throws if a window
        // feature is requested after content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_mmbr_commit_user_info_layout);
        mShopTrolley = ShopTrolley.getInstance();
        mMobileNum = (EditText) findViewById(R.id.input_mobilenum);
        mAddress = (EditText) findViewById(R.id.input_address);
        mZipCode = (EditText) findViewById(R.id.input_zipcode);
        mCommit = (Button) findViewById(R.id.commit_user_info);
        mNameView = (EditText) findViewById(R.id.input_name);
        mContext = this;
        mCommitSuccess = false;
        mCommitIsRunning = false;
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra(TITLE);
            campaignid = intent.getStringExtra(CAMPAIGNID);
            // A missing TYPE extra defaults to SCORE_EXCHANGE, so the exchange code and request
            // path are used.
            type = intent.getIntExtra(TYPE, SCORE_EXCHANGE);
            // Maps the mode to the page code used for statistics, for the "pfc" extra handed to
            // login, and for the click event name built in the commit listener.
            if (type == SCORE_EXCHANGE) {
                mFcCode = "FC_2440";
            } else if (type == TRIAL_PRODUCT) {
                mFcCode = "FC_2540";
            }
            mPFcCode = intent.getStringExtra("pfc");
        }

        // Registers this page's code and its parent's code with the statistics base activity, then
        // the title as its description.
        setPageInfo(mFcCode, null, mPFcCode);
        setPageDesp(title);

        mCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against repeat clicks; each early return below clears the guard so the
                // next tap can try again.
                if (!mCommitIsRunning) {
                    mCommitIsRunning = true;
                    // Picks the click event name from the mode; the same code is looked up through
                    // AppUtils.getStringByName for its label.
                    String fc = mFcCode.equals("FC_2440") ? "FC-2440-Commit" : "FC-2540-Commit";
                    WinStatUtils.AddClickEvent(mContext, fc, AppUtils.getStringByName(mContext, fc));
                    // Field checks run before the profile check, so a member with empty fields
                    // sees the field message first even if the profile is also incomplete.
                    int check = checkUserInfo();
                    if (check != OK) {
                        mCommitIsRunning = false;
                        showCheckResult(check);
                        return;
                    }

                    // An incomplete profile opens the dialog that leads to the member info screen
                    // instead of sending anything.
                    if (!mUserInfo.isProfileComplete()) {
                        mCommitIsRunning = false;
                        showFinishUserInfo();
                        return;
                    }

                    // Stays disabled until UpdateHandler gets the protocol result, or the apply
                    // method returns without sending, and enables it again.
                    mCommit.setEnabled(false);
                    // Any value other than SCORE_EXCHANGE, not just TRIAL_PRODUCT, takes the trial
                    // path.
                    if (type == SCORE_EXCHANGE) {
                        commitExchangeGiftByScoreApply();
                    } else {
                        commitTiralApply();
                    }
                }
            }
        });
        // initUtils runs last in onCreate but before onResume, which needs mUserMgr to be set.
        initTitleBar();
        initUtils();
    }

    /**
     * Reloads the member from UserManager and refills the form; onResume calls it only while
     * logged in.
     */
    public void initOtherData() {
        UserInfo uinfo = mUserMgr.getUserInfo();
        updateUI(uinfo);
    }

    /**
     * mUserInfoHandler is created here, after setContentView, so it must exist before any focus
     * listener calls ShowZipToast or ShowMobileToast.
     */
    private void initUtils() {
        mUserInfoHandler = new UserInfoHandler();
        mDBWrapper = new AreaDBWrapper(mContext);
        mUserMgr = UserManager.getUserManager(mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from a request that may still be running, so a late result does
        // not try to post dialogs for a destroyed screen.
        if (mProtocal != null) {
            mProtocal.removeCallback();
        }
    }

    /**
     * Handles the focus-toast flags and, for any other what, reloads the member and calls updateUI
     * again.
     */
    public class UserInfoHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case SHOW_ZIP_TOAST:
                    // arg1 0 means show, matching ShowZipToast, which sends 0 for true and 1 for
                    // false.
                    if (message.arg1 == 0) {
                        mShowZipToast = true;
                    } else {
                        mShowZipToast = false;
                    }
                    break;
                case SHOW_MOBILE_TOAST:
                    if (message.arg1 == 0) {
                        mShowMobileToast = true;
                    } else {
                        mShowMobileToast = false;
                    }
                    break;
                // Reached by the empty message 0 that updateUI sends once after the profile has
                // been completed elsewhere.
                default: {
                    UserInfo uinfo = mUserMgr.getUserInfo();
                    updateUI(uinfo);
                }
                break;
            }
        }
    }

    /**
     * Sends a message instead of setting mShowZipToast directly, so the flag changes only after
     * the current focus callback returns and the queue reaches it.
     */
    public void ShowZipToast(boolean show) {
        Message msg = mUserInfoHandler.obtainMessage(SHOW_ZIP_TOAST);
        if (show) {
            msg.arg1 = 0;
        } else {
            msg.arg1 = 1;
        }
        mUserInfoHandler.sendMessage(msg);
    }

    /**
     * Same pattern as ShowZipToast, for the mobile field's toast flag.
     */
    public void ShowMobileToast(boolean show) {
        Message msg = mUserInfoHandler.obtainMessage(SHOW_MOBILE_TOAST);
        if (show) {
            msg.arg1 = 0;
        } else {
            msg.arg1 = 1;
        }
        mUserInfoHandler.sendMessage(msg);
    }

    /**
     * Opens the login screen with this page's code as "pfc"; its result arrives in
     * onActivityResult under RESULT_LOGIN.
     */
    private void gotoLogin() {
        Intent intent = new Intent(this, FC_2132_Login.class);
        intent.putExtra("pfc", mFcCode);
        NaviEngine.doJumpForwardWithResult(this, intent, RESULT_LOGIN, NaviEngine.NAVI_ANIMATION_FADE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Android delivers onActivityResult before onResume, so a failed login has already started
        // the jump back, while a successful one is seen here as logged in and the form is filled.
        if (!mUserMgr.isLogin()) {
            gotoLogin();
        } else {
            initOtherData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Measures the display width in pixels; initTitleBar uses it to keep the title to half the
     * screen.
     */
    protected int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private void initTitleBar() {
        TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
        titlebarview.setTitle(title);
        titlebarview.setTitleMaxWidth(getScreenWidth() / 2);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports RESULT_OK to the caller only once a protocol result has been handled;
                // otherwise the default result is left.
                if (mCommitSuccess) {
                    setResult(RESULT_OK);
                }
                NaviEngine.doJumpBack(mContext);
            }
        };
        titlebarview.setBackListener(listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // The three request-code checks are independent ifs, so each code is handled on its own
        // and at most one of them matches.
        if (WEIBO_REQ_CODE == requestCode) {
            if (RESULT_OK == resultCode) {
                shareWeibo();
            } else {
                // A cancelled or failed authorisation goes through the same handler path as a
                // posting error, so the user sees the share-failed dialog.
                Message msg = mUpdateHandler.obtainMessage(ACTION_ISSUE_WEIBO, ISSUE_WEIBO_ERR, 0, getString(R.string.weibo_auth_fail));
                mUpdateHandler.sendMessage(msg);
            }
        }

        // Leaving login or the profile screen without RESULT_OK closes this screen too, since the
        // form cannot be submitted without a logged-in, complete member.
        if (RESULT_LOGIN == requestCode && resultCode != RESULT_OK) {
            NaviEngine.doJumpBack(mContext);
        }

        if (RESULT_COMPLETE_USERINFO == requestCode && resultCode != RESULT_OK) {
            NaviEngine.doJumpBack(mContext);
        }
    }

    /**
     * Routes a share request to the Weibo SDK or to the generic chooser according to
     * SUPPORT_WEIBO_SHARE.
     */
    private void onShareWeiBoClick() {
        if (SUPPORT_WEIBO_SHARE) {
            WeiboAccount weboAccount =
                WeiboHelper.getAccount(this);
            // Without a stored account the user authorises first, and onActivityResult calls
            // shareWeibo once WeiboAuthActivity returns RESULT_OK.
            if (weboAccount == null) {
                Intent intent = new Intent(this, WeiboAuthActivity.class);
                NaviEngine.doJumpForwardWithResult(this, intent, WEIBO_REQ_CODE);
            } else {
                shareWeibo();
            }
        } else {
            shareContent();
        }
    }

    /**
     * Builds an ACTION_SEND intent with the same text as the Weibo post and lets the user choose
     * an app through a chooser titled with the app name.
     */
    private void shareContent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_by_weibo));
        intent.putExtra(Intent.EXTRA_TEXT, getWeiboShareMessage());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NaviEngine.doJumpForward(this, Intent.createChooser(intent, getString(R.string.app_name)));
    }

    /**
     * Shows a progress dialog that stays up until UpdateHandler handles the outcome, because
     * hideProgressDialog is the first step of every message it gets.
     */
    private void shareWeibo() {
        mProgressDialog = ProgressDialog.show(this, null, AwardInfoUtils.getWeiboSharingMessage());
        Oauth2AccessToken token = WeiboHelper.getAccessToken(this);
        if (token != null) {
            StatusesAPI statusAPI = new StatusesAPI(token);
            // Each of the three listener outcomes becomes an ACTION_ISSUE_WEIBO message whose arg1
            // tells onEndIssueWeibo which dialog to show; the response or exception text rides in
            // obj.
            statusAPI.update(getWeiboShareMessage(), "000.00000", "000.00000", new RequestListener() {

                @Override
                public void onIOException(IOException ioException) {
                    Message msg = mUpdateHandler.obtainMessage(ACTION_ISSUE_WEIBO, ISSUE_WEIBO_IO_EXCEPTION, 0, ioException.getMessage());
                    mUpdateHandler.sendMessage(msg);
                }

                @Override
                public void onError(WeiboException weiboException) {
                    Message msg = mUpdateHandler.obtainMessage(ACTION_ISSUE_WEIBO, ISSUE_WEIBO_ERR, 0, weiboException.getMessage());
                    mUpdateHandler.sendMessage(msg);
                }

                @Override
                public void onComplete(String response) {
                    Message msg = mUpdateHandler.obtainMessage(ACTION_ISSUE_WEIBO, ISSUE_WEIBO_OK, 0, response);
                    mUpdateHandler.sendMessage(msg);
                }
            });
        } else {
            // No access token is handled like an auth failure, so the progress dialog just opened
            // is closed by the handler and the fail dialog appears.
            Message msg = mUpdateHandler.obtainMessage(ACTION_ISSUE_WEIBO, ISSUE_WEIBO_ERR, 0, getString(R.string.weibo_auth_fail));
            mUpdateHandler.sendMessage(msg);
        }
    }

    /**
     * The shared text comes from WeiboHelper using the default content type, and is used by both
     * the Weibo post and the chooser.
     */
    private String getWeiboShareMessage() {
        return WeiboHelper.getContent(this, WeiboConstant.DEFAULT_CONTENT_TYPE);
    }

    /**
     * Runs on every onResume while logged in, and again from UserInfoHandler. The first call
     * attaches text listeners to the four fields, and each call sets the focus listeners.
     */
    private void updateUI(UserInfo info) {
        mUserInfo = info;

        // Seeds mMobileNumber from the profile so the mobile focus check has a value even before
        // the user types.
        mMobileNumber = info.getMobileNum();
        // A null last name leaves whatever text the field already holds.
        if (info.getLastName() != null) {
            mNameView.setText(info.getLastName());
        }
        // On the first call this watcher is added after setText, so the profile name does not pass
        // through it; on later calls the refill does.
        if (!mTextWatchersAdded) mNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mName = s.toString().trim();
                if (mName.length() == NAME_MAX_LEN) {
                    Toast.makeText(CommitUserInfoActivity.this, getString(R.string.member_info_name_toolong), Toast.LENGTH_SHORT).show();
                }
            }
        });

        if (info.getMobileNum() != null) {
            mMobileNum.setText(info.getMobileNum());
        }
        if (!mTextWatchersAdded) mMobileNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mMobileNumber = s.toString().trim();
                if (mShowMobileToast && mMobileNumber.length() == MOBILE_MAX_LEN) {
                    Toast.makeText(CommitUserInfoActivity.this, getString(R.string.member_info_mobile_toolong), Toast.LENGTH_LONG).show();
                }
            }
        });
        // setOnFocusChangeListener replaces the previous listener, so repeating this on each call
        // leaves just one active.
        mMobileNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Leaving the field warns if the number fails UserAccountMatcher.isPhoneNum,
                    // then turns off the length toast; gaining focus turns it back on.
                    if (!UserAccountMatcher.isPhoneNum(mMobileNumber)) {
                        Toast.makeText(
                                CommitUserInfoActivity.this,
                                getString(R.string.member_info_mobile_hint),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                    ShowMobileToast(false);
                } else {
                    ShowMobileToast(true);
                }
            }
        });

        // Only the address flagged as default is shown; with none, the address and zip fields keep
        // their current text.
        UserAddress userAddress = getAddress();
        if (userAddress != null) {
            StringBuilder sb = new StringBuilder();
            String province = mDBWrapper.getProvinceNameById(userAddress.getProvinceId());
            String city = mDBWrapper.getCityNameById(userAddress.getCityId());
            // Province and city names equal to the "other" string are left out, so a city named
            // "other" with province "P" and address1 "X" gives "PX".
            if (province != null && !province.equals(getString(R.string.member_info_address_other))) {
                sb.append(province);
            }
            if (city != null && !city.equals(getString(R.string.member_info_address_other))) {
                sb.append(city);
            }
            sb.append(userAddress.getAddress1());
            mAddress.setText(sb.toString());
            mZipCode.setText(userAddress.getZip());
            // On the first call the address and zip watchers are added only below, so these copies
            // are taken by hand to keep mDetailAddress and mZipCodeContent in step with the views.
            mDetailAddress = mAddress.getText().toString();
            mZipCodeContent = mZipCode.getText().toString();
        }
        if (!mTextWatchersAdded) mAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mDetailAddress = s.toString().trim();
                // The limit comes from FC_2200_MemberInfo.ADDRESS_MAX_LEN and, like the name,
                // triggers only a toast at exactly that length.
                if (mDetailAddress.length() == FC_2200_MemberInfo.ADDRESS_MAX_LEN) {
                    Toast.makeText(CommitUserInfoActivity.this, getString(R.string.member_info_address_toolong), Toast.LENGTH_LONG).show();
                }
            }
        });
        if (!mTextWatchersAdded) mZipCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mZipCodeContent = s.toString().trim();
                // Toasts when the zip reaches FC_2200_MemberInfo.ZIPCODE_LEN while the field has
                // focus.
                if (mShowZipToast && mZipCodeContent.length() == FC_2200_MemberInfo.ZIPCODE_LEN) {
                    Toast.makeText(CommitUserInfoActivity.this, getString(R.string.member_info_zipcode_toolong), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Set after all four watchers are added, so later calls skip every addTextChangedListener
        // above.
        mTextWatchersAdded = true;
        mZipCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // A zip that is still null or not exactly ZIPCODE_LEN long draws the hint
                    // toast when the field loses focus.
                    if (mZipCodeContent == null || mZipCodeContent.length() != FC_2200_MemberInfo.ZIPCODE_LEN) {
                        Toast.makeText(
                                CommitUserInfoActivity.this,
                                getString(R.string.member_info_zipcode_hint),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                    ShowZipToast(false);
                } else {
                    ShowZipToast(true);
                }
            }
        });

        // An incomplete profile shows the completion dialog; a complete one, reached after that
        // dialog set mNeedUpdate, clears the flag first so the refresh's own updateUI call does
        // not send another message.
        if (!mUserInfo.isProfileComplete()) {
            showFinishUserInfo();
            return;
        } else {
            if (mNeedUpdate) {
                mNeedUpdate = false;
                mUserInfoHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Returns the first address marked default, or null for a null list, an empty list or no
     * default entry.
     */
    private UserAddress getAddress() {
        List<UserAddress> addresses = mUserInfo.getAddresses();
        UserAddress userAddress;
        if (addresses != null && !addresses.isEmpty()) {
            for (Iterator<UserAddress> iterator = addresses.iterator(); iterator.hasNext();) {
                userAddress = iterator.next();
                if (userAddress.isDefault()) {
                    return userAddress;
                }
            }
        }
        return null;
    }

    /**
     * On success the trolley's total score is deducted and stored, e.g. 500 points and a 120-point
     * trolley store 380; on failure the unchanged total is stored again. UpdateHandler calls it
     * before clearing the trolley, because the total is read from it.
     */
    private void updateUserScore(boolean success) {
        int usedscore = 0;
        if (success) {
            usedscore = mShopTrolley.computeProductionTotalScore();
        }
        int restPoint = mUserInfo.getTotalPoints() - usedscore;
        mUserInfo.setTotalPoints(restPoint);
        UserMgrUtils.storeUserInfoDirect(this, UserInfo.toJSON(mUserInfo).toString());
    }

    /**
     * Checks the untrimmed view text in order: empty mobile, empty address, zip length other than
     * ZIPCODE_LEN, mobile format, then points against the trolley, so for example 100 points with
     * a 150-point trolley gives NO_ENOUGH_SCORE in either mode.
     */
    public int checkUserInfo() {
        int result = OK;

        String mobile = mMobileNum.getText().toString();
        String address = mAddress.getText().toString();
        String zipcode = mZipCode.getText().toString();

        if (mobile == null || mobile.equals("")) {
            return NO_MOBILE;
        }
        if (address == null || address.equals("")) {
            return NO_ADDRESS;
        }
        if (zipcode.length() != FC_2200_MemberInfo.ZIPCODE_LEN) {
            return ZIPCODE_ERR;
        }
        if (zipcode == null || zipcode.equals("")) {
            return NO_ZIPCODE;
        }
        if (UserAccountMatcher.isPhoneNum(mobile)) {
            int count = mUserInfo.getTotalPoints();
            int selectedpoint = mShopTrolley.computeProductionTotalScore();
            if (count < selectedpoint) {
                return NO_ENOUGH_SCORE;
            }
        } else {
            return MOBILE_ERR;
        }
        return result;
    }

    /**
     * Shows the message for a checkUserInfo code in a dialog that stays on this screen, since back
     * is false.
     */
    public void showCheckResult(int result) {
        String msg = null;

        switch (result) {
            case NO_MOBILE:
                msg = getString(R.string.member_commit_no_mobile);
                break;
            case NO_ADDRESS:
                msg = getString(R.string.member_commit_no_address);
                break;
            case NO_ZIPCODE:
                msg = getString(R.string.member_commit_no_zipcode);
                break;
            case NO_ENOUGH_SCORE:
                msg = getString(R.string.member_score_not_enough);
                break;
            case ZIPCODE_ERR:
                msg = getString(R.string.member_info_zipcode_hint);
                break;
            case MOBILE_ERR:
                msg = getString(R.string.member_info_mobile_hint);
            default:
                break;
        }
        showErrorMsgDialog(msg, false);
    }

    /**
     * Sends a trial application for the first production returned by the trolley; an empty or null
     * list releases the button and the click guard and sends nothing.
     */
    public void commitTiralApply() {

        ArrayList<Production> prductionlist = mShopTrolley.getProductions(10, 2);
        if (prductionlist == null || prductionlist.size() == 0) {
            mCommit.setEnabled(true);
            mCommitIsRunning = false;
            return;
        }
        String productid = prductionlist.get(0).getProductionId();
        String customerid = mUserInfo.getId();
        boolean isvip = isVipUser();
        String mobile = mMobileNum.getText().toString();
        String address = mAddress.getText().toString();
        String zipcode = mZipCode.getText().toString();

        // The VIP flag and the current text of the three fields go with the request; the progress
        // dialog is shown just before sending and closed by UpdateHandler.
        mProtocal = new WinProtocol417(this, productid, customerid,
                campaignid, isvip, mobile, address, zipcode);
        mProtocal.setCallback(this);
        showProgressDialog();
        mProtocal.sendRequest(true);
    }

    /**
     * Sends a score exchange for every production in the trolley; a zero item count releases the
     * button and the click guard and sends nothing.
     */
    public void commitExchangeGiftByScoreApply() {

        if (mShopTrolley.computeProductionTotalCount() == 0) {
            mCommit.setEnabled(true);
            mCommitIsRunning = false;
            return;
        }
        String customerid = mUserInfo.getId();
        // The receiver name is taken from the name field, and the password from the stored
        // UserInfo.
        String recievername = mNameView.getText().toString();
        String pwd = mUserInfo.getPassword();
        String addressid = null;
        String provinceid = null;
        String cityid = null;

        String mobile = mMobileNum.getText().toString();
        String address = mAddress.getText().toString();
        String zipcode = mZipCode.getText().toString();

        // Address, province and city ids come from the default address and stay null when there is
        // none; the free-text address is sent either way.
        UserAddress userAddress = getAddress();
        if (userAddress != null) {
            provinceid = userAddress.getProvinceId();
            addressid = userAddress.getAddressId();
            cityid = userAddress.getCityId();
        }
        mProtocal = new WinProtocol416(this, customerid, pwd, addressid, mobile, address, recievername, zipcode, cityid, provinceid, mShopTrolley.getProductions());
        mProtocal.setCallback(this);
        showProgressDialog();
        mProtocal.sendRequest(true);
    }

    /**
     * True only for a customer type exactly equal to "VIP Member", case included; null gives
     * false.
     */
    private boolean isVipUser() {
        String vip = mUserInfo.getCustomerType();
        if (vip == null) {
            return false;
        } else {
            return vip.equals("VIP Member");
        }
    }

    /**
     * Formats the given epoch milliseconds as four-digit year, two-digit month and two-digit day
     * with no separators, in the device's default time zone.
     */
    public static String getyyyyMMdd(long ms) {
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(ms);
        return mFormat.format(date);
    }

    /**
     * Closes the progress dialog and shows success only for ISSUE_WEIBO_OK; both error codes show
     * the same failure text. Any exception while building or showing the dialog is printed and
     * dropped.
     */
    private void onEndIssueWeibo(int weibocode, String desc) {
        try {
            hideProgressDialog();
            final WinCrmDialog dlg = new WinCrmDialog(this);
            if (ISSUE_WEIBO_OK == weibocode) {
                dlg.setMessage(getResources().getString(R.string.share_by_weibo_success));
            } else {
                dlg.setMessage(getResources().getString(R.string.share_by_weibo_fail));
            }
            dlg.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies response.mError into arg1 for every type; a successful 416 gets its text from the
     * response content, other successes a generic message, and failures a description looked up by
     * code.
     */
    @Override
    public void onProtocolResult(int type, Response response, String message) {
        Message msg = mUpdateHandler.obtainMessage(type);
        if (type == ParserConstants.POST_TYPE_416_EXCHANGE_GIFT && response.mError == 0) {
            msg.arg1 = response.mError;
            msg.obj = getRequestResultFor416(response.mContent);
        } else {
            msg.arg1 = response.mError;
            if (msg.arg1 == 0) {
                msg.obj = getString(R.string.member_commit_success);
            } else {
                msg.obj = ErrorInfoConstants.getErrorDesc(msg.arg1, this);
            }
        }

        mUpdateHandler.sendMessage(msg);

    }

    /**
     * Builds the success text from the "msg" and "tips" keys, e.g. {"msg":"Gift NO
     * [A12]","tips":"T"} gives the success string formatted with "A12", then "。", then "T". A
     * parse error is logged and whatever was appended so far, possibly nothing, is returned.
     */
    private String getRequestResultFor416(String result) {
        StringBuilder sb = new StringBuilder();
        try {
            JSONObject jsonobj = new JSONObject(result);
            if (jsonobj.has("msg")) {
                String ordernum = getOrderNumber(jsonobj.getString("msg"));
                sb.append(getString(R.string.member_gift_score_exchange_success, ordernum));
                sb.append("。");
            }
            if (jsonobj.has("tips")) {
                String tips = jsonobj.getString("tips");
                if (tips != null && !tips.equals("")) {
                    sb.append(jsonobj.getString("tips"));
                }
            }

        } catch (Exception e) {
            LOG.E(TAG, e.toString());
        }
        return sb.toString();
    }

    /**
     * When the text contains "Gift NO [", returns what lies between the first '[' in the text and
     * the next ']'; for "Gift NO [A12]" start is 9 and end is 12, giving "A12". Without the marker
     * start and end stay 0 and the result is "".
     */
    private String getOrderNumber(String msg) {
        int start = 0;
        int end = 0;
        if (msg.contains("Gift NO [")) {
            start = msg.indexOf("[") + 1;
            for (int i = start; i < msg.length(); i++) {
                if (msg.subSequence(i, i + 1).equals("]")) {
                    end = i;
                    break;
                }
            }
        }

        return msg.substring(start, end);
    }

    /**
     * Indeterminate and cancelable; each call replaces mProgressDialog, so hideProgressDialog
     * dismisses only the most recent one.
     */
    protected void showProgressDialog() {
        mProgressDialog = ProgressDialog.show(this, null,
                getResources().getString(R.string.start_activity_waiting), true, true);
    }

    protected void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Not cancelable, so its button is the only way out; with back true it also sets RESULT_OK
     * after a handled commit and leaves the screen.
     */
    protected void showErrorMsgDialog(String message, final boolean back) {
        final WinCrmDialog dialog = new WinCrmDialog(this, 1);
        dialog.setMessage(message);
        dialog.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (back) {
                    if (mCommitSuccess) {
                        CommitUserInfoActivity.this.setResult(RESULT_OK);
                    }
                    NaviEngine.doJumpBack(mContext);
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Two-button result dialog: leftListener stores the saveUserTag entry and, if back is true,
     * leaves like showErrorMsgDialog; rightListener logs a share event for the current mode and
     * starts sharing while staying on this screen.
     */
    protected void showSharedMsgDialog(String message, final boolean back) {
        final WinCrmDialog dialog = new WinCrmDialog(this, 2);
        dialog.setMessage(message);
        View.OnClickListener leftListener = (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserTag();
                dialog.dismiss();
                if (back) {
                    if (mCommitSuccess) {
                        CommitUserInfoActivity.this.setResult(RESULT_OK);
                    }
                    NaviEngine.doJumpBack(mContext);
                }
            }
        });
        View.OnClickListener rightListener = (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (type == SCORE_EXCHANGE) {
                    WinStatUtils.AddClickEvent(mContext, "FC-2440-Share", AppUtils.getStringByName(mContext, "FC-2440-Share"));
                } else if (type == TRIAL_PRODUCT) {
                    WinStatUtils.AddClickEvent(mContext, "FC-2540-Share", AppUtils.getStringByName(mContext, "FC-2540-Share"));
                }
                onShareWeiBoClick();
            }
        });
        dialog.setCancelBtnTitle(getString(R.string.share_title));
        dialog.setOkBtnTitle(getString(R.string.ok));
        dialog.setButtonOnClickListener(leftListener, rightListener);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Stores year, File.separator, month and File.pathSeparator followed by the mobile number in a
     * string set; with Android's separators, year Y and month 3 give "Y/3:" plus the number.
     * Calendar months start at 0, hence the +1, and there is no zero padding.
     */
    private void saveUserTag() {
        Calendar c = Calendar.getInstance();
        String year = String.valueOf(c.get(Calendar.YEAR));
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);

        String mobileNum = "";
        // A logged-out user contributes an empty mobile number.
        if (UserManager.getUserManager(mContext).isLogin()) {
            mobileNum = UserManager.getUserManager(mContext).getUserInfo().getMobileNum();
        }

        String dateInfo = year + File.separator + month + File.pathSeparator + mobileNum;
        Set<String> freeTrySet = SharedPreferenceUtils.getStringSetValue(mContext, SET_BTUUON_FREETRY_DISABLE);
        // Only an entry exactly equal to the bare mobile number is removed before the new dated
        // entry is added; existing dated entries stay in the set.
        if (!freeTrySet.isEmpty()) {
            Boolean isExit = false;
            String strExitStr = "";
            Iterator<String> it = freeTrySet.iterator();
            while (it.hasNext()) {
                String str = it.next();
                if (str.equals(mobileNum)) {
                    isExit = true;
                    strExitStr = str;
                }
            }
            if (isExit) {
                freeTrySet.remove(strExitStr);
            }
        }
        freeTrySet.add(dateInfo);
        SharedPreferenceUtils.setStringSetValue(mContext, SET_BTUUON_FREETRY_DISABLE, freeTrySet);
    }

    /**
     * Sets mNeedUpdate so the next updateUI with a complete profile refreshes once, then sends the
     * user to FC_2200_MemberInfo; a non-OK return from there closes this screen in
     * onActivityResult.
     */
    protected void showFinishUserInfo() {
        mNeedUpdate = true;
        String msg = getString(R.string.member_complete_personal_info);
        final WinCrmDialog dialog = new WinCrmDialog(this, 1);
        dialog.setMessage(msg);
        dialog.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(mContext, FC_2200_MemberInfo.class);
                intent.putExtra("from", FC_2200_MemberInfo.SCORE_FOR_GIFT);
                NaviEngine.doJumpForwardWithResult(mContext, intent, RESULT_COMPLETE_USERINFO);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Runs every protocol and Weibo outcome on the thread that created it; hideProgressDialog
     * comes first so no outcome leaves the spinner showing.
     */
    private class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            hideProgressDialog();
            switch (msg.what) {
                case ACTION_ISSUE_WEIBO:
                    onEndIssueWeibo(msg.arg1, (String) msg.obj);
                    break;

                case ParserConstants.POST_TYPE_416_EXCHANGE_GIFT:
                // Matches results whose type is 417, the value onProtocolResult copies from the
                // trial request's callback.
                case 417:
                    // Both success and failure of a commit release the button and guard and mark
                    // mCommitSuccess, so leaving afterwards reports RESULT_OK.
                    mCommitSuccess = true;
                    mCommit.setEnabled(true);
                    mCommitIsRunning = false;
                    // Only the exchange touches the stored score, deducting the trolley total when
                    // arg1 is 0; trial results leave points unchanged.
                    if (msg.what == ParserConstants.POST_TYPE_416_EXCHANGE_GIFT) {
                        if (msg.arg1 == 0) {
                            updateUserScore(true);
                        } else {
                            updateUserScore(false);
                        }
                    }
                    // The trolley is emptied on both outcomes, after updateUserScore has read its
                    // total.
                    mShopTrolley.clear();
                    // Success offers sharing; failure shows the error; in both cases the dialog
                    // button leads back out of the screen.
                    if (msg.arg1 == 0) {
                        mShopTrolley.clear();
                        showSharedMsgDialog((String) msg.obj, true);
                    } else {
                        showErrorMsgDialog((String) msg.obj, true);
                    }
                    break;
                default:
                    // Any other what shows its message without leaving the screen.
                    showErrorMsgDialog((String) msg.obj, false);
                    break;
            }
        }
    }

    /**
     * Looks up province and city names in the AreaManager tables by code, filtered to the source
     * given by WinCRMApp.getAreaSource().
     */
    public class AreaDBWrapper {

        private AreaManager mAreaManager;
        Context mContext;

        public AreaDBWrapper(Context context) {
            mContext = context;
            mAreaManager = AreaManager.getInstance(mContext);
        }


        private String getProvinceNameById(String id) {
            String where = "code =? AND source=?";
            String[] whereValue = {String.valueOf(id), WinCRMApp.getAreaSource()};
            String provinceName = null;
            // Reads the "name" column of the first matching row, returns null for a null cursor or
            // no rows, and closes the cursor before returning.
            Cursor c = mAreaManager.getProvince(null, where, whereValue, null, null, null);
            if (c != null) {
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    provinceName = c.getString(c.getColumnIndex("name"));
                }
                c.close();
            }
            return provinceName;
        }

        private String getCityNameById(String id) {
            String where = "code =? AND source=?";
            String[] whereValue = {String.valueOf(id), WinCRMApp.getAreaSource()};
            String cityName = null;
            // Same lookup as getProvinceNameById, against the city table.
            Cursor c = mAreaManager.getCity(null, where, whereValue, null, null, null);
            if (c != null) {
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    cityName = c.getString(c.getColumnIndex("name"));
                }
                c.close();
            }
            return cityName;
        }
    }
}
