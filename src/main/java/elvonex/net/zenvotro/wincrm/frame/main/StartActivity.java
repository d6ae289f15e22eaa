/*
 * Start screen that waits for three independent conditions and then sends the user to the main
 * tab, a login or registration screen, or a no-network dialog. The conditions are an Initiator
 * run, a start-image animation that acts as a timer of about 4 seconds, and an optional welcome
 * pager shown after a new install or an app version change. Each ends by sending STATE_INIT_DONE
 * to StartHandler or by setting a flag that a later message checks. onStartInitDone runs the start
 * flow once all gates are open. The flow registers a navi listener, takes navi addresses from
 * storage or fetches them from the network under a 5000 ms timeout, and then picks the login path.
 * Init, navi and login results and the timeouts all become handler messages, so the routing
 * decisions run on the main thread.
 */
package elvonex.net.zenvotro.wincrm.frame.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.ThreadUtil;
import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.initiator.Initiator;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserRequestListener;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.CirclePageIndicator;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmProgressDialog;
import elvonex.net.zenvotro.wincrm.frame.membermgr.activity.FC_2201_MemberInfo;
import elvonex.net.zenvotro.wincrm.frame.membermgr.sign.FC_2115_Registration;
import elvonex.net.zenvotro.wincrm.frame.membermgr.sign.FC_2132_LoginType_Activity;
import elvonex.net.zenvotro.wincrm.frame.membermgr.sign.FC_2133_LoginActivity;
import elvonex.net.zenvotro.wincrm.frame.membermgr.sign.FC_2134_LoginActivity;
import elvonex.net.zenvotro.wincrm.frame.membermgr.sign.LoginActivity;

/**
 * Receives init progress and completion as the Initiator's listener, and the end-of-pager callback
 * from CirclePageIndicator.
 */
public class StartActivity extends WinStatBaseActivity implements Initiator.initListener, CirclePageIndicator.onViewPageScrollView {

    public static final String TAG = StartActivity.class.getSimpleName();
    /**
     * Milliseconds a network navi request may run before STATE_LOAD_NAVI_TIMEOUT fires;
     * getNaviFromNet schedules it right after sending the request.
     */
    private static final int GET_NAVI_TIMEOUT = 5000;
    /**
     * Message codes handled by StartHandler. STATE_INIT_DONE reuses the base value 10, so the five
     * codes stay distinct, from 10 to 14.
     */
    private static final int STATE_LOAD_NAVI_DONE = 11;
    private static final int STATE_LOAD_NAVI_TIMEOUT = 12;
    private static final int STATE_LOGIN_DONE = 13;
    private static final int STATE_WAIT_11302_DONE = 14;
    private static final int STATE_INIT_BASE = 10;
    private static final int STATE_INIT_DONE = STATE_INIT_BASE;
    /**
     * Delay in milliseconds before the navi fetch when the box type is 2 and its time is not yet
     * positive; it ends in STATE_WAIT_11302_DONE.
     */
    private static final int WAIT_11302_TIME = 3000;
    public static final int REQUEST_CODE_LOGIN_NORMAL = 0x00;

    private Activity mContext;
    private UserManager mUserMgr;
    protected WinCrmProgressDialog mProgressDialog;
    public ViewPager mViewPager;
    private ViewPageAdapter mPagerAdapter;
    private Handler mStartHandler;
    private List<View> mPagerViews;
    /**
     * Set when the start image animation ends; onStartInitDone returns until it is true.
     */
    private boolean mIsShowedSignPage = false;
    private Initiator mInitiator;
    private NaviHelper mNaviHelper;
    private ParserManager mNaviParserManager;
    private CirclePageIndicator mIndicator;
    /**
     * Request code under which naviParserListener is registered; getNaviFromNet sends with it and
     * onDestroy removes it.
     */
    private int mNaviReqCode;
    private LoginStateListener mListener;
    private ImageView mStartImage;
    /**
     * True when the welcome pager is not needed or has been finished. It is false only while the
     * pager waits for the user, and onStartInitDone returns while it is false.
     */
    private boolean mIsShowingWelPage;
    /**
     * True once the current Initiator has finished; beginInit resets it, and the animation end
     * handler reruns init only when it is true.
     */
    private boolean mInitDone;
    /**
     * One-shot gate: the start flow runs at most once, although STATE_INIT_DONE can arrive several
     * times.
     */
    private boolean mStartFlowBegun;

    /**
     * Welcome images read from the assets folder "welcome"; each one is recycled in onDestroy.
     */
    private List<Bitmap> mBitmapLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, so these calls come first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.acvt_cmmn_start_layout);
        setPageId("FC_start");

        mContext = this;
        mBitmapLists = new ArrayList<Bitmap>();
        // Created on the main thread, so every state message below is handled on the UI thread.
        mStartHandler = new StartHandler(this);

        mStartImage = (ImageView) findViewById(R.id.startimg);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setBottomViewVisiable(true);
        mIndicator.setViewPageScrollView(this);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        // do init
        showWelcomePage();
        // Init starts at once, alongside the welcome pager and the animation; its completion
        // counts only when onStartInitDone finds the other gates open.
        beginInit();

        // A "key_msg" extra marks a launch from a notification, and its value is recorded with the
        // click statistic.
        String serialNumber = getIntent().getStringExtra("key_msg");
        if(serialNumber != null) {
            /*
             * 该启动记录表示用户通过处理点击Notification的方式打开APP
             */
            WinStatUtils.AddClickEvent(this, "OPEN_FROM_NOTIFICATION", serialNumber);
        } else {
            /*
             * 该启动记录表示用户通过点击桌面图标的方式打开APP
             */
            WinStatUtils.AddClickEvent(this, "OPEN_FROM_DESKTOP", null);
        }

        // Started last; the animation's end is the second gate for the start flow.
        addAnimationToStartImage();
    }

    private void addAnimationToStartImage() {
        // Alpha goes from 1 to 1, so nothing changes on screen. The animation only serves as a
        // timer that ends about 4000 ms after start: a 3000 ms offset plus 1000 ms of duration.
        AlphaAnimation alphaAnimation= new AlphaAnimation(1, 1);
        alphaAnimation.setStartOffset(3000);
        alphaAnimation.setDuration(1000);
        mStartImage.startAnimation(alphaAnimation);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsShowedSignPage = true;
                // Restart a finished init when there are no welcome images, or when the pager is
                // not needed or already finished, so a fresh STATE_INIT_DONE can arrive; a running
                // init sends it from onInitDone. Otherwise show the welcome pager and wait for its
                // button or a swipe.
                if(mBitmapLists == null || mBitmapLists.size() == 0 || mIsShowingWelPage) {
                    if (mInitDone) {
                        beginInit();
                    }
                } else {
                   switchToNormalView();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /* ------------------------------------------------------------ */
    /* BEGIN: for init */
    private void showWelcomePage() {
        // Reset first. Every branch below ends with it true, except the one that builds the pager,
        // which leaves it false until onWelcomePageFinished.
        mIsShowingWelPage = false;
        initStartPageWelComeImageDrawable();
        if(mBitmapLists == null) {
            // file not found
            mIsShowingWelPage = true;
        } else if(mBitmapLists.size() != 0) {
            String appVersion = AppUtils.getApplicationVersion(this);
            // Version saved when the welcome pager was last finished. Null means it was never
            // saved; a value different from the current version shows the pager again, and an
            // equal one skips it.
            String preAppVer = SharedPreferenceUtils.getStringValue(mContext, "wincrm_pre_appver");
            if(preAppVer == null) {
                // new install
                initStartPage();
            } else {
                if(!appVersion.equals(preAppVer)) {
                    // app version changed
                    initStartPage();
                } else {
                    mIsShowingWelPage = true;
                }
            }
        } else {
            // no welcome file
            mIsShowingWelPage = true;
        }
    }


    private void initStartPageWelComeImageDrawable() {
        try {
            // On IOException the field keeps its previous list, which on the first call is the
            // empty list from onCreate; callers treat that as no welcome images.
            mBitmapLists = FileHelper.getImageFromAssetsFile(mContext, "welcome");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    private void initStartPage() {
        // The adapter is attached before the views are added, so the notifyDataSetChanged calls at
        // the end are needed for the pager and the dots to see the pages.
        mPagerViews = new ArrayList<View>();

        mPagerAdapter = new ViewPageAdapter();
        mViewPager.setAdapter(mPagerAdapter);

        // Images are read again here and replace the list loaded by showWelcomePage.
        initStartPageWelComeImageDrawable();
        for (int i = 0; i < mBitmapLists.size(); i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_cmmn_welcome_page_layout, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            imageView.setImageBitmap(mBitmapLists.get(i));

            // Only the last page shows the button that ends the pager. Example: with 3 images,
            // index 2 gets it.
            if (i == mBitmapLists.size() - 1) {
                Button gotoApp = (Button)view.findViewById(R.id.goto_app);
                gotoApp.setVisibility(View.VISIBLE);
                gotoApp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onWelcomePageFinished();
                    }
                });
            }

            mPagerViews.add(view);
        }

        // A single page needs no dots; with two or more pages the indicator is shown.
        if(mPagerViews.size() <= 1) {
            mIndicator.setVisibility(View.GONE);
        } else {
            mIndicator.setVisibility(View.VISIBLE);
        }
        mIndicator.setSelectedType(1);
        // The selected dot is drawn in RGB (255, 10, 10).
        mIndicator.setSelectedColor(Color.rgb(0xFF, 0x0A, 0x0A));
        mIndicator.setViewPager(mViewPager);

        mPagerAdapter.notifyDataSetChanged();
        mIndicator.notifyDataSetChanged();
    }

  /* ------------------------------------------------------------ */
  protected void showProgressDialog(int msgId) {
        // Any dialog already showing is canceled first, so the check below normally passes and a
        // fresh dialog replaces it.
        hideProgressDialog();

        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                mProgressDialog = new WinCrmProgressDialog(mContext);

                switch (msgId) {
                // Only the init-wait message gets an untitled, non-cancelable dialog starting at
                // progress 0; other messages, such as the navi loading one, keep the dialog's
                // defaults.
                case R.string.start_activity_waiting:
                        mProgressDialog.setTitle(null);
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.setProgress(0);
                        break;

                default:
                        break;
                }

                mProgressDialog.setMessage(getResources().getString(msgId));
                mProgressDialog.show();
        }
  }

  /**
   * Does nothing when no dialog exists or it is not showing; every navigation path calls it before
   * leaving.
   */
  public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
        }
  }

      /* END: for progress dialog*/
    /* ------------------------------------------------------------ */



    private void beginInit() {
        // A new Initiator is made on each call, so a rerun from the animation end handler works on
        // a fresh object, and onDestroy clears the listener of the latest one.
        mInitiator = new Initiator(this);
        mInitDone = false;
        // no need init ?
        boolean needInit = mInitiator.needInit();
        if(needInit) {
            // The listener is set only on this path; onInitProgress and onInitDone then come from
            // the Initiator.
            mInitiator.setInitListener(this);
            mInitiator.doInit();
        } else {
            // When no init is needed, listeners are told at once and STATE_INIT_DONE is sent
            // directly. On the other path, onInitDone sends it.
            mInitiator.broadcastInitDone();
            mInitDone = true;
            mStartHandler.sendEmptyMessage(STATE_INIT_DONE);
        }
    }

    private void onWelcomePageFinished() {
        // Cleared here and set again below after the view switch; the net effect opens the welcome
        // gate for onStartInitDone.
        mIsShowingWelPage = false;

        // save app version
        String appVersion = AppUtils.getApplicationVersion(this);
        // Saving the version makes later launches of the same version skip the pager in
        // showWelcomePage.
        SharedPreferenceUtils.setStringValue(mContext,
                "wincrm_pre_appver", appVersion);

        switchToNormalView();
        mIsShowingWelPage = true;
        // This message does not wait for init, because onStartInitDone checks only the welcome,
        // animation and once-only gates, not mInitDone.
        mStartHandler.sendEmptyMessage(STATE_INIT_DONE);
    }

    /**
     * Hides the start image and shows the pager and its dots. It is called when the animation ends
     * with pager pages waiting, and again when the pager is finished.
     */
    private void switchToNormalView() {
        mStartImage.setVisibility(View.GONE);
        mIndicator.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
    }
    /* END: for init */

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guards cover destruction before initUtils, beginInit or the start flow has run.
        if (mNaviParserManager != null) {
            mNaviParserManager.removeListener(mNaviReqCode);
        }
        if (mStartHandler != null) {
            // Only the delayed messages are removed. A state message already queued can still
            // reach the handler, which drops it only once the activity has been collected.
            mStartHandler.removeMessages(STATE_WAIT_11302_DONE);
            mStartHandler.removeMessages(STATE_LOAD_NAVI_TIMEOUT);
        }
        if (mInitiator != null) {
            mInitiator.removeInitListener();
        }
        if (mListener != null) {
            mListener.removeListener();
        }
        if(mBitmapLists != null) {

            // Each welcome bitmap is recycled to free its pixel memory as the activity goes away.
            for(Bitmap dw : mBitmapLists) {
                dw.recycle();
            }
        }
    }

    @Override
    public void onInitProgress(int progress) {
        // BEGIN: for show progress
        final int p = progress;
        // Progress is copied to a final local for the Runnable, and the update is posted to
        // ThreadUtil's UI handler. It is dropped when no dialog is showing.
        ThreadUtil.getUIHandler().post(new Runnable() {

            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.setProgress(p);
                }
            }
        });
    }

    @Override
    public void onInitDone() {
        // Recorded for the animation end handler, which reruns init only when this is true.
        mInitDone = true;
        // let onStartInitDone go on once the other gates are open
        mStartHandler.sendEmptyMessage(STATE_INIT_DONE);
    }

    /**
     * Turns a login reply into STATE_LOGIN_DONE, with response.mError in arg1 and the error text
     * in obj, so onLoginDone runs on the handler's thread.
     */
    private class LoginStateListener extends UserRequestListener {

        @Override
        public void onUserRequestResult(Response response, String errorMsg, Object obj) {
            Message messsage = mStartHandler.obtainMessage(STATE_LOGIN_DONE,
                response.mError, 0, errorMsg);
            mStartHandler.sendMessage(messsage);
        }
    }

    /**
     * Registered under mNaviReqCode by initUtils. Only action -1, the one getNaviFromNet passes to
     * getInfo, is forwarded, with the error code in arg1 and the navi content in obj; other
     * actions are ignored.
     */
    private final IParserListener naviParserListener = new IParserListener() {

        @Override
        public void onResult(int action, int requestId, Response response, String result) {
            switch (action) {
            case -1:
                mStartHandler.sendMessage(mStartHandler.obtainMessage(STATE_LOAD_NAVI_DONE,
                                response.mError, 0, response.mContent));
                break;
            }
        }
    };

    /**
     * Called once, behind mStartFlowBegun. It keeps the singletons and a fresh request code that
     * getNaviFromNet reuses and onDestroy unregisters.
     */
    private void initUtils() {
        mListener = new LoginStateListener();
        mNaviHelper = NaviHelper.getInstance(this);
        mNaviParserManager = ParserManager.getInstance(this);
        mNaviReqCode = ParserManager.getReqCode();
        mNaviParserManager.addListener(mNaviReqCode, naviParserListener);
    }

    /**
     * Routes by the login type read from mNaviHelper and by whether an account exists. Example:
     * type 1 with no account starts an automatic enterprise login with null credentials, and its
     * reply comes back as STATE_LOGIN_DONE. Type 0 with forcelogin true always opens a login
     * screen. Types other than 0, 1, 2 and 4 match no case and start no navigation.
     */
    private void DoLogin(boolean forcelogin) {
        mUserMgr = UserManager.getUserManager(mContext);
        int loginType = mNaviHelper.getLoginType();
        // Asked with null; the result is read as whether a login has succeeded before.
        boolean bIsLoginAvailable = AccountHelper.getInstance(mContext).hasAccountExist(null);

        switch (loginType) {
            case 0:
                if(forcelogin) {// 强制登录
                    LunchEnterPriseLogin(loginType);
                }
                else{
                    if(bIsLoginAvailable) { //已经成功登录过
                        LunchMainTabActivity();
                    } else { // 尚未成功登录过，请确保登录成功
                        LunchEnterPriseLogin(loginType);
                    }
                }
                break;
            case 1:
            case 2:
                if(bIsLoginAvailable) { //已经成功登录过
                    LunchMainTabActivity();
                } else {// 尚未成功登录过，自动登录
                    mUserMgr.LoginEnterprise(null, null, mListener, loginType);
                }
                break;
            case 4:
                LunchEnterPriseLogin(loginType);
                break;
        }
    }

    /**
     * Hides the dialog, then posts the jump to the main tab intent on StartHandler with a 1000 ms
     * delay.
     */
    private void LunchMainTabActivity() {
        hideProgressDialog();
        mStartHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = WinCRMApp.getMainTabIntent(getApplicationContext());
                NaviEngine.doJumpForwardFinish(mContext, intent);
            }
        }, 1000);
    }

    /**
     * Picks the screen from the REGISTRATION_MEMBER property. "2" opens registration with
     * INIT_LOGIN set, "3" a login type chooser, "4" one of two login screens chosen by a project
     * flag (one of them always gets type 4), "5" another login screen, and any other value the
     * enterprise login screen. Only the chooser, the enterprise screen and the type-4 screen
     * receive a logintype extra.
     */
    private void LunchEnterPriseLogin(int logintype){
        Intent intent;
        hideProgressDialog();
        String REGISTRATION_MEMBER = WinProperty.getInstance().getParameter("REGISTRATION_MEMBER");
        if(REGISTRATION_MEMBER.equals("2")){
                intent = new Intent(mContext, FC_2115_Registration.class);
                intent.putExtra(FC_2115_Registration.INIT_LOGIN, true);
        }else if(REGISTRATION_MEMBER.equals("3")){
                intent = new Intent(mContext, FC_2132_LoginType_Activity.class);
                intent.putExtra("logintype", logintype);
        } else if (REGISTRATION_MEMBER.equals("4")) {
            if(Project.isDihonet()) {
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("logintype", 4);
            } else {
                intent = new Intent(mContext, FC_2133_LoginActivity.class);
            }
        } else if (REGISTRATION_MEMBER.equals("5")) {
            intent = new Intent(mContext, FC_2134_LoginActivity.class);
        }else{
                intent = new Intent(mContext, EnterPriseLogin.class);
                intent.putExtra("logintype", logintype);
        }
        LOG.D(TAG, "LunchEnterPriseLogin: jump to login!!");
        NaviEngine.doJumpForwardFinish(mContext, intent);

    }

    /**
     * Static, holding only a weak reference, so queued and delayed messages of up to 5000 ms do
     * not keep the activity alive. Messages that arrive after it is collected are dropped.
     */
    private static class StartHandler extends Handler {

        private final WeakReference<StartActivity> mRefAcvt;

        public StartHandler(StartActivity acvt) {
            mRefAcvt = new WeakReference<StartActivity>(acvt);
        }

        @Override
        public void handleMessage(Message msg) {
            StartActivity acvt = mRefAcvt.get();
            if (acvt != null) {
                switch (msg.what) {
                    case STATE_LOAD_NAVI_DONE:
                        acvt.onLoadNaviDone(msg);
                        break;
                    case STATE_LOAD_NAVI_TIMEOUT:
                        acvt.onLoadNaviTimeout();
                        break;
                    case STATE_LOGIN_DONE:
                        acvt.onLoginDone(msg.arg1, msg.obj);
                        break;
                    case STATE_INIT_DONE:
                        acvt.onStartInitDone();
                        break;
                    // Fired after the 3000 ms wait for box type 2; it starts the network navi
                    // request.
                    case STATE_WAIT_11302_DONE:
                        LOG.W(TAG, "----------->>>>STATE_WAIT_11302_DONE");
                        acvt.getNaviFromNet();
                        break;
                }
            }
        }
    }

    /**
     * errCode comes from response.mError, and 0 means success. On failure, one project flag still
     * goes to the main tab; other builds show the error text in a dialog. Exceptions, such as obj
     * not being a String, are printed and swallowed.
     */
    public void onLoginDone(int errCode, Object obj) {
        LOG.D(TAG, "onLoginDone");
        try {
            switch (errCode) {
                case 0:
                    LunchMainTabActivity();
                    break;
                default:
                    // 登录失败：部分项目直接进入主界面，其余弹框提示
                if(Project.isAms()) {
                    LunchMainTabActivity();
                } else {
                    final WinCrmDialog dlg = new WinCrmDialog(this);
                    hideProgressDialog();
                    dlg.setMessage((String) obj);
                    dlg.setButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "LunchMainTabActivity after login failed!!");
                            // A fixed set of project flags gets the no-network dialog from this
                            // button; all others continue to the main tab.
                            if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha() || Project.isAudiA3() || Project.isElvonex() || Project.isDihonet() || Project.isPgdolf()) {
                                onNetDisconnectForPfizer();
                            } else {
                                LunchMainTabActivity();
                            }
                            dlg.dismiss();
                        }
                    });
                    dlg.show();
                }

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onNetDisconnectForPfizer() {

        // Shows a one-button dialog with the no-connection message; its button dismisses it and
        // hands control to NaviEngine.doJumpBack.
        final WinCrmDialog dialog = new WinCrmDialog(mContext, 1);
        dialog.setMessage(this.getString(R.string.start_activity_nonet_connect));
        dialog.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                NaviEngine.doJumpBack(mContext);
            }
        });
        dialog.show();
    }

    public void onLoadNaviDone(Message msg) {
        LOG.D(TAG, "onLoadNaviDone");
        // A result that arrives after the timeout has run is ignored.
        if (!mStartHandler.hasMessages(STATE_LOAD_NAVI_TIMEOUT)) {
            return;
        }
        // Removing the timeout keeps onLoadNaviTimeout from running later for this request.
        // Example: for a request sent at 0 ms, a reply at 3200 ms cancels the 5000 ms timeout,
        // while a reply at 5200 ms finds it gone and returns above.
        mStartHandler.removeMessages(STATE_LOAD_NAVI_TIMEOUT);
        try {
            int errCode = msg.arg1;
            if (errCode == 0) {
                String navi = (String) msg.obj;
                // save navi model
                mNaviHelper.saveNaviModel(navi);
                if(Project.isPgDemo()){
                    LunchMainTabActivity();
                }
                else{ // 判断是否需要登录
                    DoLogin(true);
                }
            } else {
                hideProgressDialog();
                // An error reply takes the same two outcomes as a timeout, but only after the
                // timeout has been removed above.
                if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha() || Project.isAudiA3() || Project.isElvonex() || Project.isDihonet() || Project.isPgdolf()) {
                    onNetDisconnectForPfizer();
                } else {
                    LunchMainTabActivity();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while handling the reply falls back to the timeout path.
            onLoadNaviTimeout();
        }

    }

    /**
     * Shared fallback for a late or failed navi load: a fixed set of project flags gets the
     * no-network dialog, and all others continue to the main tab.
     */
    private void onLoadNaviTimeout() {
        LOG.D(TAG, "onLoadNaviTimeout");
        hideProgressDialog();
        if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha() || Project.isAudiA3() || Project.isElvonex() || Project.isDihonet() || Project.isPgdolf()) {
            onNetDisconnectForPfizer();
        } else {
            LunchMainTabActivity();
        }
    }

    private void getNaviFromNet() {
        LOG.W(TAG, "------------------>>>get from net");
        // Action -1 is the one naviParserListener matches; the address comes from the NAVI_ADDRESS
        // property.
        mNaviParserManager.getInfo(mNaviReqCode, -1,
            WinProperty.getInstance().getParameter("NAVI_ADDRESS"), null, false);
        // The pending timeout also marks the request as in flight; onLoadNaviDone acts only while
        // it is still queued.
        mStartHandler.sendMessageDelayed(mStartHandler.obtainMessage(STATE_LOAD_NAVI_TIMEOUT),
            GET_NAVI_TIMEOUT);
    }

    /**
     * Runs on each STATE_INIT_DONE. The three checks below are gates, and only the first call that
     * passes them all goes on.
     */
    public void onStartInitDone() {
        LOG.D(TAG, "onStartInitDone");
        if (!mIsShowingWelPage) {
            return;
        }
        // Also wait for the start image animation to end, about 4 s after start. Its end handler
        // reruns a finished init, which sends STATE_INIT_DONE again; a running init sends it from
        // onInitDone.
        if(!mIsShowedSignPage) {
            return;
        }
        if (mStartFlowBegun) {
            return;
        }
        // Set before any work, so a later STATE_INIT_DONE returns above even if this flow is still
        // waiting on the network.
        mStartFlowBegun = true;
        initUtils();

        // Stored navi addresses decide the path: with none, navi is fetched first; otherwise login
        // routing starts at once.
        List<String> navis = mNaviHelper.getAllNaviAddrs();
        if (Utils.isEmpty(navis)) {
            // 获取导航文件信息
            Log.d(TAG, "try to get navi file info!!");
            // The dialog stays up until a navigation or failure path hides it.
            showProgressDialog(R.string.tag_loading);
            BoxManager boxMng = BoxManager.getInstance(this);
            LOG.W(TAG, "------------------>>>box type:" + boxMng.getBoxType());
            // Box type 1 skips the network and goes straight to the fallback. Type 2 fetches at
            // once when its time is positive, otherwise after 3000 ms. Any other type fetches at
            // once. Example: type 2 with time 0 waits 3000 ms plus up to 5000 ms, about 8000 ms
            // before the fallback.
            if (boxMng.getBoxType() == 1) {
                onLoadNaviTimeout();
            } else if(boxMng.getBoxType() == 2){
                LOG.W(TAG, "------------------>>>box time:" + boxMng.getTime());
                if (boxMng.getTime() > 0) {
                    getNaviFromNet();
                } else {
                    mStartHandler.sendMessageDelayed(mStartHandler.obtainMessage(STATE_WAIT_11302_DONE),
                        WAIT_11302_TIME);
                }
            } else {//默认此种方式获取
                getNaviFromNet();
            }
        } else {
            mUserMgr = UserManager.getUserManager(mContext);
            // One project flag always runs forced login routing, even when a user is already
            // logged in.
            if(Project.isDihonet()) {
                DoLogin(true);
            } else {
                /* 判断是否已经登录*/
                if(mUserMgr.isLogin()) { //登录了则直接跳转
                    // A logged-in user with "2" as REGISTRATION_MEMBER and no baby info is sent to
                    // fill in member info first; anyone else goes to the main tab.
                    String REGISTRATION_MEMBER = WinProperty.getInstance().getParameter("REGISTRATION_MEMBER");
                    if((REGISTRATION_MEMBER.equals("2")) && (mUserMgr.hasBabyInfo() == false))
                        AddUserInfo();
                    else
                        LunchMainTabActivity();
                }
                else
                    DoLogin(true);
            }

        }
    }

    private void AddUserInfo() {
        // Opens member info in login mode with INIT_LOGIN set, without the 1000 ms delay used for
        // the main tab.
        Intent intent = new Intent(mContext, FC_2201_MemberInfo.class);
        intent.putExtra("from", FC_2201_MemberInfo.FROM_LOGIN);
        intent.putExtra(FC_2115_Registration.INIT_LOGIN, true);  // 强制登录跳转
        NaviEngine.doJumpForwardFinish(mContext, intent);
    }

    /* ViewPage adapter */
    class ViewPageAdapter extends PagerAdapter {

        // 销毁position位置的界面
        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView(mPagerViews.get(position));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            // mPagerViews is created in initStartPage before this adapter is attached, so it is
            // never null when the pager asks for the count.
            return mPagerViews.size();
        }

        // 实例化position位置的界面
        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(mPagerViews.get(position));
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return mPagerViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Keeps no state; restoreState ignores what it is given.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    /**
     * Indicator callback registered in onCreate. It finishes the pager exactly as the last page's
     * button does, and mStartFlowBegun keeps a second finish from restarting the flow.
     */
    @Override
    public void onViewScrollToEnd() {
        onWelcomePageFinished();
    }
}
