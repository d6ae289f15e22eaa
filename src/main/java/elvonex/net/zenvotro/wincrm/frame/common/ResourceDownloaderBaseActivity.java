/*
 * Base activity for pages whose content is a resource object fetched by a
 * ResourceDownloaderBaseCore helper. onCreate reads the tree code, title and codes from the
 * "bundledata" extra, builds the core with a callback, and sets cache use and the image defaults.
 * onResume drives loading: it can send the user to login first, starts a load when the core is
 * idle, and refreshes or reloads once loading has finished. The core reports back through
 * mResDownCoreCallback. On success the object lands in mResObj, the page fields are re-read from
 * it, the title bar and background are built, and the subclass hook runs. Title-bar clicks go
 * through NaviEngine, whose execute callback reaches onExecuteAction.
 */
package elvonex.net.zenvotro.wincrm.frame.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.TaskUtil;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviTreecodeJump;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol126;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceImageLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjTitle;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceUtils;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.frame.membermgr.sign.FC_2132_Login;

public abstract class ResourceDownloaderBaseActivity extends WinStatBaseActivity {

    /**
     * Replaced in onCreate with the concrete subclass's simple name, so log lines and the toast in
     * onExecuteAction name the real page.
     */
    public String TAG = ResourceDownloaderBaseActivity.class.getSimpleName();

    /**
     * Tree code that the success dialog's button jumps to through NaviTreecodeJump.
     */
    private static final String JIFEN_TREECODE = "Jifenchaxun";
    /**
     * Request code for the login screen; onActivityResult leaves this page when the result for
     * this code is not RESULT_OK.
     */
    private static final int RESULT_LOGIN = 2;

    /**
     * Owns the cache flag, loading state, update handler, dialogs and image loading. It is created
     * in onCreate, so every delegating method here needs onCreate to have run.
     */
    private ResourceDownloaderBaseCore mResDownCore;

    protected String mTreeCode;
    protected String mPTreeCode;
    protected ResourceObject mResObj;

    protected String mFcCode;
    protected String mFvCode;
    protected String mPFcCode;
    protected String mTitle;

    protected Handler mUpdateHandler;
    protected boolean mNeedLoginBeforeLoading;
    protected LayoutInflater mInflater;

    protected UserManager mUserMgr;
    protected TitleBarView mTitleBarView;

    /**
     * When true, both the back key and left action 0 broadcast ACTION_SHOW_HOME instead of
     * navigating back or to the main tab.
     */
    public boolean mDectorView = false;

    protected int mLoadImageType;
    protected int mLoadImageWidth;
    protected int mLoadImageHeight;

    protected DisplayImageOptions mLoadImageOptions;

    protected int mScreenWidth;

    /**
     * setDefaultImageLoadConfig only fills a value whose flag is still false, so a value set
     * through a setter before it runs is kept.
     */
    protected boolean mLoadImageWidthSetted = false;
    protected boolean mLoadImageHeightSetted = false;
    protected boolean mLoadImageTypeSetted = false;
    protected boolean mLoadImageOptionSetted = false;

    /**
     * When false, onResume skips loading entirely and only clears the page id.
     */
    protected boolean mNeedLoadResource = true;

    private ResourceImageLoader mBgImageLoader;
    /**
     * Background image callback: a successful load sets the bitmap as the window background, and
     * any other result falls back to the configured background colour.
     */
    private ResourceImageLoader.ImageLoaderCallback mBgImageLoadCallback = new ResourceImageLoader.ImageLoaderCallback() {

        @Override
        public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
            if (resultcode == ResourceImageLoader.RESULT_LOAD_IMAGE_SUCCESS) {
                getWindow().getDecorView().setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
            } else {
                setBgColor();
            }
        }

        @Override
        public void onLoadJobComplete(int resultcode) {
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before any content view is added, which is why it runs right
        // after super.onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        TAG = getClass().getSimpleName();

        // The core must exist before initByIntent, which sets its cache flag. mResDownCoreCallback
        // is already non-null here because field initializers run before onCreate.
        mResDownCore = new ResourceDownloaderBaseCore(this, mResDownCoreCallback);

        initByIntent();
        initData();
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setViewStatInfo();
    }

    /**
     * Cache mapping: "cache" equal to "1" disables the cache, and any other value, including a
     * missing one, enables it. With no bundle the root tree code is used with the cache on. With
     * no intent at all, useCache stays false and the tree code stays unset.
     */
    private void initByIntent() {
        boolean useCache = false;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundledata");
            if (bundle != null) {
                mTreeCode = bundle.getString("treecode");
                mTitle = bundle.getString("title");
                mFcCode = bundle.getString("fccode");
                mFvCode = bundle.getString("fvcode");
                mPFcCode = bundle.getString("pfc");
                mPTreeCode = bundle.getString("ptreecode");
                mDectorView = bundle.getBoolean("dectorView", false);
                String cache = bundle.getString("cache");
                if ("1".equals(cache)) {
                    useCache = false;
                } else {
                    useCache = true;
                }
            } else {
                mTreeCode = WinCRMApp.getRootTreeCode();
                useCache = true;
            }
        }

        mResDownCore.setUseCache(useCache);
    }

    private void initData() {
        mResDownCore.initData(mTreeCode, mPTreeCode);
        // The handler is fetched after the core's initData, and onResourceDownloadFinish and
        // onExecuteAction post to it.
        mUpdateHandler = mResDownCore.getUpdateHandler();

        mNeedLoginBeforeLoading = false;

        mUserMgr = UserManager.getUserManager(this);

        // The screen width must be known before the defaults, because the default image width is
        // mScreenWidth.
        setScreenWidth();

        setDefaultImageLoadConfig();
    }

    @Override
    public void finish() {
        // The progress dialog is hidden before finishing so it does not outlive the activity's
        // window.
        hideProgressDialog();
        super.finish();
    }

    /**
     * @Description: 设置当前FComponent信息
     */
    protected void setViewStatInfo() {
        // The parent FC code is preferred as the stat parent, with the parent tree code used when
        // it is null.
        String s = mPFcCode == null ? mPTreeCode : mPFcCode;
        setPageInfo(mFcCode, mTreeCode, s);
    }

    public void addImageSizeValue(int key, ImageSize value) {
        mResDownCore.addImageSizeValue(key, value);
    }

    public ResourceImageLoader getResourceImageLoader() {
        return mResDownCore.getResourceImageLoader();
    }

    protected void renewResLoader(String treeCode) {
        mResDownCore.renewResLoader(treeCode);
    }

    public ResourceObject getResourceObj() {
        return mResObj;
    }

    protected void setUseCache(boolean usecache) {
        mResDownCore.setUseCache(usecache);
    }

    protected void setLoginBeforeLoading(boolean login) {
        mNeedLoginBeforeLoading = login;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * 页面逻辑入口
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Marks the page as visible to the core; onPause clears the flag again.
        mResDownCore.setIsShowing(true);
        if (!mNeedLoadResource) {
            setPageId(null);
        } else if (mNeedLoginBeforeLoading && !mUserMgr.isLogin()) {
            setPageId(mTitle);
            gotoLogin();
        } else {
            // The state is read once. When it is IDLE, the title bar is set up from the intent
            // title and a load starts. The FINISH branches below then do not run on this pass,
            // because the local value is still IDLE.
            int loadingstate = mResDownCore.getLoadingState();
            if (loadingstate == ResourceLoader.IDLE) {
                initTitleBar();
                mResDownCore.loadResourceObject();
            }

            if (loadingstate == ResourceLoader.FINISH && (mResObj != null)) {
                ResourceObjTitle title = mResObj.getTitle();
                // The title bar is rebuilt from the loaded title on returning to a finished page,
                // except for the root tree code.
                if ((title != null) && !mResObj.getTreeCode().equals(WinCRMApp.getRootTreeCode())) {
                    initTitleBar(mResObj.getTitle());
                }
            }

            if (loadingstate == ResourceLoader.FINISH && (mResObj != null)) {
                // A reload is needed if any child has a parent tree code different from this
                // object's tree code and a tree code that does not end with the current city code.
                // Example: object "A", child with parent "B" and a tree code lacking the city
                // suffix, so the load is repeated. Otherwise the view is just refreshed.
                boolean reload = false;
                ArrayList<ResourceObject> childs = mResObj.getAllChilds();
                if (childs != null && childs.size() > 0) {
                    for (ResourceObject obj : childs) {
                        if (!obj.getParentTreeCode().equals(mResObj.getTreeCode())
                                && !obj.getTreeCode().endsWith(WinCRMApp.getCityCode())) {
                            reload = true;
                            break;
                        }
                    }
                }
                if (reload) {
                    mResDownCore.loadResourceObject();
                } else {
                    updateCurrentView();
                }
            }
        }
    }

    private void gotoLogin() {
        // The current FC code goes to the login screen as "pfc", and the answer comes back to
        // onActivityResult under RESULT_LOGIN.
        Intent intent = new Intent(this, FC_2132_Login.class);
        intent.putExtra("pfc", mFcCode);
        NaviEngine.doJumpForwardWithResult(this, intent, RESULT_LOGIN, NaviEngine.NAVI_ANIMATION_FADE);
    }

    @Override
    public void onBackPressed() {
        if (mDectorView) {
            Intent intent = new Intent();
            intent.setAction("elvonex.net.zenvotro.wincrm.ACTION_SHOW_HOME");
            sendBroadcast(intent);
        } else {
            NaviEngine.doJumpBack(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed login: the page is left with a flip animation rather than shown
        // without a logged-in user.
        if (requestCode == RESULT_LOGIN && resultCode != RESULT_OK) {
            NaviEngine.doJumpBack(this, NaviEngine.NAVI_ANIMATION_FLIP_FROM_LEFT);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // After a pause the cache is turned off for any later load the core performs.
        mResDownCore.setUseCache(false);
        mResDownCore.setIsShowing(false);
    }

    private void showFailDialog() {
        final WinCrmDialog dialog = new WinCrmDialog(this);
        dialog.setMessage(getString(R.string.checkin_failed));
        dialog.show();
    }

    /**
     * Two-button check-in success dialog; its click listener jumps to the points page tree code
     * and then dismisses the dialog.
     */
    private void showSuccessDialog() {
        final WinCrmDialog dialog = new WinCrmDialog(this, 2);
        dialog.setMessage(getString(R.string.checkin_success));
        dialog.setOkBtnTitle(getString(R.string.query));
        dialog.setCancelBtnTitle(getString(R.string.ok));
        dialog.setButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NaviTreecodeJump naviTreecodeJump = new NaviTreecodeJump(ResourceDownloaderBaseActivity.this);
                naviTreecodeJump.doJump(JIFEN_TREECODE);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 子类重写实现此方法，当收到未处理的消息时会被调用
     */
    protected void onUnhandledMessage(Message msg) {
        return;
    }

    /**
     * 子类重写实现此方法，当资源加载完成会被调用
     */
    protected abstract void onResourceDownloadSuccess();

    /**
     * 更新当前界面时会被调用
     */
    public abstract void updateCurrentView();

    /**
     * 子类重写实现此方法，当当前镜像加载器忙时会被调用
     */
    protected void onLoaderBusy() {
        return;
    }

    /**
     * 加载工作完成的时候被调用
     */
    protected void onLoadJobComplete() {
        updateCurrentView();
    }

    /**
     * 无网络链接的时候被调用
     */
    protected void onNoNetWorkConnect(boolean back) {
        mResDownCore.onNoNetWorkConnect(back);
    }

    protected void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
        // 161 is routed to the no-network handling with back set, and 160 to onLoaderBusy.
        // Every other code counts as job completion and refreshes the view.
        if (resultcode == ResourceImageLoader.RESULT_LOAD_NO_NETWORK) {
            onNoNetWorkConnect(true);
        } else if (resultcode == ResourceImageLoader.RESULT_LOAD_LOADER_BUSY) {
            onLoaderBusy();
        } else {
            onLoadJobComplete();
        }
    }

    /**
     * Same three-way dispatch as onLoadImageComplete, for whole-job results; by default a finished
     * job ends in updateCurrentView.
     */
    protected void onLoadJobComplete(int resultcode) {
        if (resultcode == ResourceImageLoader.RESULT_LOAD_NO_NETWORK) {
            onNoNetWorkConnect(true);
        } else if (resultcode == ResourceImageLoader.RESULT_LOAD_LOADER_BUSY) {
            onLoaderBusy();
        } else {
            onLoadJobComplete();
        }
    }

    protected void onResourceDownloadFinish(int errcode, ResourceObject result) {
        // The dialog is hidden through TaskUtil.fore because this method can be reached from a
        // loader thread.
        TaskUtil.fore(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
            }
        });

        Message msg;
        // Success needs both RESULT_OK and a non-null result, which is then carried as msg.obj.
        // Anything else, including RESULT_OK with null, posts the failure message to the core's
        // handler.
        if (errcode == ResourceLoader.RESULT_OK && result != null) {
            msg = mUpdateHandler.obtainMessage(ResourceDownloaderBaseCore.RESOURCE_DOWNLOAD_SUCCESS);
            msg.obj = result;
        } else {
            msg = mUpdateHandler.obtainMessage(ResourceDownloaderBaseCore.RESOURCE_DOWNLOAD_FAILED);
        }

        mUpdateHandler.sendMessage(msg);
    }

    private void onResourceDownloadSuccessPre() {
        // Order matters: reInitParams copies tree code, title and codes from the loaded object
        // before the title bar, page description and subclass hook read them. A loaded object
        // without a title keeps the earlier title and description.
        reInitParams();
        initTitleBar(mResObj.getTitle());
        if (mResObj.getTitle() != null) {
            setPageDesp(mResObj.getTitle().getCenterTitle());
        }
        onResourceDownloadSuccess();

        // Title action images are requested with the current load options only after the subclass
        // hook has run, so options it sets there are used.
        mResDownCore.loadAllTitleActionImage(mLoadImageOptions);

        // Background choice: no resource data gives white; a non-blank background image is loaded
        // at full screen size and applied by mBgImageLoadCallback; otherwise the configured colour
        // is used. The loader is created once and reused on later successes.
        if (mResObj.getResData() != null) {
            if (!StringUtils.isBlank(mResObj.getResData().getBgImage())) {
                if (mBgImageLoader == null) {
                    mBgImageLoader = new ResourceImageLoader(this);
                    mBgImageLoader.setImageLoaderCallback(mBgImageLoadCallback);
                }
                ArrayList<String> urls = new ArrayList<String>();
                urls.add(mResObj.getResData().getBgImage());
                mBgImageLoader.loadImageByUrl(urls, new ImageSize(AppUtils.getScreenWidth(this), AppUtils.getScreenHeight(this)),
                        null);
            } else {
                setBgColor();
            }
        } else {
            setDefaultBgColor();
        }
    }

    private void setDefaultBgColor() {
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
    }

    /**
     * Color.parseColor accepts strings such as "#FF0000". An unparsable value throws, is logged,
     * and leaves the background white. Callers reach this only after checking that the resource
     * data is non-null.
     */
    private void setBgColor() {
        if (!StringUtils.isBlank(mResObj.getResData().getBgColor())) {
            try {
                int color = Color.parseColor(mResObj.getResData().getBgColor());
                getWindow().getDecorView().setBackgroundColor(color);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                setDefaultBgColor();
            }
        } else {
            setDefaultBgColor();
        }
    }

    /**
     * The title is only replaced when the loaded object has one. The tree code and the FC and FV
     * codes are always taken from it, even when they are null.
     */
    private void reInitParams() {
        mTreeCode = mResObj.getTreeCode();
        if (mResObj.getTitle() != null) {
            mTitle = mResObj.getTitle().getCenterTitle();
        }
        mFcCode = mResObj.getFCCode();
        mFvCode = mResObj.getFVCode();
    }

    /**
     * 负责标题栏的初始化
     */
    private void initTitleBar() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        if (mTitleBarView != null) {
            mTitleBarView.setTitleMaxWidth(mScreenWidth / 2);
            if (mTitle != null) {
                mTitleBarView.setTitle(mTitle);
            }
            mTitleBarView.setBackBtnVisiable(View.INVISIBLE);
        }
    }

    protected int getColor(String color) {
        return mResDownCore.getColor(color);
    }

    protected int getTitleColor(ResourceObject resobj) {
        return mResDownCore.getTitleColor(resobj);
    }

    protected int getTitleBtnColor(ResourceObject resobj) {
        return mResDownCore.getTitleBtnColor(resobj);
    }

    /**
     * 初始化标题栏，包括左按钮的配置，右按钮的配置。
     */
    protected void initTitleBar(ResourceObjTitle title) {
        if (title != null) {
            if (mTitleBarView == null) {
                mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
                if (mTitleBarView == null) {
                    return;
                }
            }

            mTitleBarView.setTitleMaxWidth(mScreenWidth / 2);

            String title_str = title.getCenterTitle();
            if (title_str != null) {
                mTitleBarView.setTitle(title_str);
            }

            int leftAction = title.getLeftAction();

            View.OnClickListener listener;
            // Left action codes: 0 goes home, 1 goes back, 2 and 3 are configured by the core from
            // the title's left objects, 4 opens the left drawer, and any other code hides the left
            // button.
            switch (leftAction) {
                case 0:
                    // 切换底部tab
                    listener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mDectorView) {
                                Intent intent = new Intent();
                                intent.setAction("elvonex.net.zenvotro.wincrm.ACTION_SHOW_HOME");
                                sendBroadcast(intent);
                            } else {
                                Intent intent = WinCRMApp.getMainTabIntent(ResourceDownloaderBaseActivity.this);
                                NaviEngine.doJumpForwardFinish(ResourceDownloaderBaseActivity.this, intent);
                            }
                        }
                    };
                    mTitleBarView.setBackListener(listener);
                    mTitleBarView.setBackTitle(title.getLeftTitle());
                    mTitleBarView.setBackBtnVisiable(View.VISIBLE);
                    break;
                case 1:
                    listener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NaviEngine.doJumpBack(ResourceDownloaderBaseActivity.this);
                        }
                    };
                    mTitleBarView.setBackListener(listener);
                    mTitleBarView.setBackTitle(title.getLeftTitle());
                    mTitleBarView.setBackBtnVisiable(View.VISIBLE);
                    break;
                case 2:
                case 3:
                    handleLeftActions(title);
                    break;
                case 4:
                    listener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction("elvonex.net.zenvotro.wincrm.ACTION_SHOW_LEFTTAB");
                            sendBroadcast(intent);
                        }
                    };
                    mTitleBarView.setBackListener(listener);
                    mTitleBarView.setBackBtnVisiable(View.VISIBLE);
                    mTitleBarView.setBackTitle("");
                    mTitleBarView.setBackBackgroud(R.drawable.selector_btn_cmmn_draw_right);
                    break;
                default:
                    mTitleBarView.setBackBtnVisiable(View.INVISIBLE);
                    break;
            }

            // Right-side objects are configured for every non-null title, whatever the left action
            // was.
            handleRightObjs(title);
        }
    }

    protected void handleRightObjs(ResourceObjTitle title) {
        mResDownCore.handleRightObjs(title, mTitleBarView);
    }

    protected void onExecuteAction(ResourceObject obj) {
        // Only the FC_2180 check-in action is handled here; any other code just shows a toast
        // naming this class. The check-in posts a loading message, then sends protocol 126 with
        // the current user id.
        if ("FC_2180".equals(obj.getFCCode())) {
            mUpdateHandler.sendEmptyMessage(ResourceDownloaderBaseCore.CHECK_IN_LOADING);
            WinProtocol126 protocol = new WinProtocol126(
                    this,
                    UserManager.getUserManager(this).getUserInfo().getId());
            protocol.setCallback(new WinProtocolBase.onResultCallback() {
                @Override
                public void onProtocolResult(int resultCode, Response response, String message) {
                    // the reply comes on a worker thread: hidden on the UI thread, after message 5
                    TaskUtil.fore(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                        }
                    });
                    // An mError of 0 posts the success-dialog message, and any other value posts
                    // the failure-dialog message; the core's handler shows the matching dialog
                    // through the callback.
                    if (response.mError == 0) {
                        mUpdateHandler.sendEmptyMessage(ResourceDownloaderBaseCore.CHECK_IN_SUCCESS_DIALOG);
                    } else {
                        mUpdateHandler.sendEmptyMessage(ResourceDownloaderBaseCore.CHECK_IN_FAIL_DIALOG);
                    }
                }
            });
            protocol.sendRequest(true);
        } else {
            Toast.makeText(this, "please add this execution in " + TAG + " file: onExecuteAction method.", Toast.LENGTH_SHORT).show();
        }
    }

    protected void handleLeftActions(ResourceObjTitle title) {
        // The core sets up the left button first. With more than one left object and
        // Project.isLoreal(), the back title is then taken from the loaded object's own title, not
        // from the title argument.
        mResDownCore.handleLeftActions(title, mTitleBarView);

        List<ResourceObject> leftObjs = title.getLeftObjs();
        if ((leftObjs != null) && (leftObjs.size() > 1)) {
            if (Project.isLoreal()) {
                mTitleBarView.setBackTitle(mResObj.getTitle().getLeftTitle());
            }
        }
    }

    /**
     * Reads the default display's width in pixels, stores it for title and image sizing, and
     * returns it.
     */
    public int setScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        return mScreenWidth;
    }

    /**
     * Runs once from initData. With nothing set, the width is the screen width, the height is 0,
     * the options are null and the type is RES_IMAGE_TYPE_RES.
     */
    private void setDefaultImageLoadConfig() {
        // set default value
        if (!mLoadImageWidthSetted) {
            mLoadImageWidth = mScreenWidth;
        }

        if (!mLoadImageHeightSetted) {
            mLoadImageHeight = 0;
        }

        if (!mLoadImageOptionSetted) {
            mLoadImageOptions = null;
        }

        if (!mLoadImageTypeSetted) {
            mLoadImageType = ResourceUtils.RES_IMAGE_TYPE_RES;
        }
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public void setImageWidth(int imagewidth) {
        mLoadImageWidthSetted = true;
        mLoadImageWidth = imagewidth;
    }

    /**
     * Reading the width also marks it as set, so a later default pass keeps the current value; the
     * same holds for getImageHeight.
     */
    public int getImageWidth() {
        mLoadImageWidthSetted = true;
        return mLoadImageWidth;
    }

    public void setImageHeight(int imageheight) {
        mLoadImageHeightSetted = true;
        mLoadImageHeight = imageheight;
    }

    public int getImageHeight() {
        mLoadImageHeightSetted = true;
        return mLoadImageHeight;
    }

    public void setLoadImageType(int loadimagetype) {
        mLoadImageTypeSetted = true;
        mLoadImageType = loadimagetype;
    }

    public int getLoadImageType() {
        return mLoadImageType;
    }

    public void setImageLoaderOptions(DisplayImageOptions option) {
        mLoadImageOptionSetted = true;
        mLoadImageOptions = option;
    }

    /**
     * Always passes a size, even 0 by 0, unlike loadImage.
     */
    protected void loadAllChildsImage() {
        ImageSize imagesize = new ImageSize(mLoadImageWidth, mLoadImageHeight);
        mResDownCore.loadAllChildsImage(mResObj, mLoadImageType, imagesize, mLoadImageOptions);
    }

    protected void loadImage() {
        ImageSize imagesize = null;
        // A size is passed only if either dimension is nonzero. With the defaults, a 1080 px
        // screen gives 1080 by 0; if both are 0 the core gets null.
        if ((mLoadImageWidth != 0) || (mLoadImageHeight != 0)) {
            imagesize = new ImageSize(mLoadImageWidth, mLoadImageHeight);
        }

        mResDownCore.loadImageByType(mResObj, mLoadImageType, imagesize, mLoadImageOptions);
    }

    protected void loadAllImage() {
        ImageSize imagesize = new ImageSize(mLoadImageWidth, mLoadImageHeight);
        mResDownCore.loadAllImage(mResObj, imagesize, mLoadImageOptions);
    }

    protected void loadAllImageWithImageSize() {
        mResDownCore.loadAllImageWithImageSize(mResObj, mLoadImageOptions);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The core is released after super.onDestroy, so no core method should run once the
        // activity is destroyed.
        mResDownCore.release();
    }

    public Bitmap getLoadedBitmap(ResourceObject resobj, int type) {
        return mResDownCore.getLoadedBitmap(resobj, type);
    }

    protected void showMsgDialog(String message, boolean isError) {
        mResDownCore.showMsgDialog(message, isError);
    }

    protected void showProgressDialog() {
        mResDownCore.showProgressDialog();
    }

    protected void showProgressDialog(Context context, String msg) {
        mResDownCore.showProgressDialog(context, msg);
    }

    public void hideProgressDialog() {
        mResDownCore.hideProgressDialog();
    }

    @Override
    protected void setText(int textViewId, int stringId) {
        setText(textViewId, getString(stringId));
    }

    @Override
    protected void setText(int textViewId, String text) {
        // Expects the id to name a TextView in the current layout.
        TextView tv = (TextView) findViewById(textViewId);
        tv.setText(text);
    }

    /**
     * Given to every NaviEngine created in this class, so execute actions from title buttons and
     * drop menus reach onExecuteAction.
     */
    private final NaviEngine.executeListener mExecutor = new NaviEngine.executeListener() {

        @Override
        public void execute(ResourceObject resObj) {
            onExecuteAction(resObj);
        }
    };

    /**
     * Bridge from the core back to this activity; each call forwards to the activity's own method
     * or hook.
     */
    private ResourceDownloaderBaseCore.ResourceDownLoaderBaseCoreCallback mResDownCoreCallback = new ResourceDownloaderBaseCore.ResourceDownLoaderBaseCoreCallback() {

        @Override
        public void showSuccessDialog() {
            ResourceDownloaderBaseActivity.this.showSuccessDialog();
        }

        @Override
        public void showFailDialog() {
            ResourceDownloaderBaseActivity.this.showFailDialog();
        }

        @Override
        public void onUnhandledMsg(Message msg) {
            onUnhandledMessage(msg);
        }

        @Override
        public void onTitleRigthBtnClicked(ResourceObject obj) {
            // Right-button and drop-menu clicks record a click event, then navigate with the
            // clicked object as both NaviEngine arguments.
            WinStatUtils.AddClickEvent(ResourceDownloaderBaseActivity.this, obj.getFCCode());
            NaviEngine navieng = new NaviEngine(obj, obj, ResourceDownloaderBaseActivity.this);
            navieng.setExecuteListener(mExecutor);
            navieng.doAction();
        }

        @Override
        public void onTitleLeftBtnClicked(ResourceObject resobj) {
            // Left-button clicks pass the loaded page object as the first NaviEngine argument and
            // record no click event.
            NaviEngine naviEngine = new NaviEngine(mResObj, resobj, ResourceDownloaderBaseActivity.this);
            naviEngine.setExecuteListener(mExecutor);
            naviEngine.doAction();
        }

        @Override
        public void onResDownloadSuccessPre(ResourceObject obj) {
            // Stored before the pre-success step, because everything there reads mResObj.
            mResObj = obj;
            onResourceDownloadSuccessPre();
        }

        @Override
        public void onResourceDownloadFinish(int errcode, ResourceObject result) {
            ResourceDownloaderBaseActivity.this.onResourceDownloadFinish(errcode, result);
        }

        @Override
        public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
            ResourceDownloaderBaseActivity.this.onLoadImageComplete(resultcode, imageUri, loadedImage);
        }

        @Override
        public void onLoadJobComplete(int resultcode) {
            ResourceDownloaderBaseActivity.this.onLoadJobComplete(resultcode);
        }

        @Override
        public void onDropMenuClicked(ResourceObject obj) {
            WinStatUtils.AddClickEvent(ResourceDownloaderBaseActivity.this, obj.getFCCode());
            NaviEngine navieng = new NaviEngine(obj, obj, ResourceDownloaderBaseActivity.this);
            navieng.setExecuteListener(mExecutor);
            navieng.doAction();
        }
    };

}
