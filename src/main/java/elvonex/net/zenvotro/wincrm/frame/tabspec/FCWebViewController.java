/*
 * Hosts a tab that shows web content in a Cordova WebView. onCreate reads treecode, fccode and
 * cache from the arguments and starts a ResourceLoader; its result comes back through
 * UpdateHandler, which stores mResObj, builds the title bar and calls loadWebViewContent.
 * loadWebViewContent picks the remote download URL, a bundled error page or a local asset page,
 * depending on box type, box timeout and network state. onShow compares the current box status
 * with the snapshot taken at the last box-branch load and reloads when it differs. onShow and
 * onHide time the view for a statistics event that is sent on hide once a page id is set.
 */
package elvonex.net.zenvotro.wincrm.frame.tabspec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.zenvotro.winbase.box.BoxConstants;
import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.stat.event.WinStatEvent;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.api.CordovaInterface;

import java.util.Locale;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjTitle;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmProgressDialog;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseCore;
import elvonex.net.zenvotro.wincrm.frame.main.BaseTabActivity;

@SuppressLint("SetJavaScriptEnabled")
public class FCWebViewController extends AbstractTabSpec implements ResourceLoader.ResourceDownloaderCallback
{

    /**
     * Values of msg.what posted to UpdateHandler by onResourceDownloadFinish.
     */
    public static final int RESOURCE_DOWNLOAD_FAILED   = 1;
    public static final int RESOURCE_DOWNLOAD_SUCCESS  = 0;

    private ResourceLoader mResLoader;
    protected ResourceObject mResObj;
    private CordovaWebView mWebView;
    private BaseTabActivity mActivity;
    private TitleBarView mTitleBarView;
    private View mTotalView;
    private ResourceDownloaderBaseCore mResBaseCore;

    protected WinCrmProgressDialog mProgressDialog;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * download results and JavaScript callbacks posted here run on that thread.
     */
    private UpdateHandler mUpdateHandler = new UpdateHandler();

    /**
     * Snapshot taken only when loadWebViewContent takes the box-connected branch; while it stays
     * null, onShow never triggers a reload.
     */
    private BoxConnectStatus mPreBoxConnectStatus;

    // 资源缓存机制
    protected boolean mUseCache = true;

    // used for statistics
    private WinStatEvent mEvent;

    /**
     * Tracks whether the tab is visible; it gates showMsgDialog and showProgressDialog.
     */
    private boolean mOnShow = false;

    /**
     * True only when fccode is FC_7500; it switches loadWebViewContent to bundled asset pages and
     * the JavaScript bridge.
     */
    private boolean mIsLocal = false;

    /**
     * Keeps onViewHide from sending the statistics event before an object id has been set.
     */
    private boolean mSetPageIdCalled = false;

    protected String treeCode;

    @Override
    public void onCreate(Activity acvt, Bundle args)
    {
        super.onCreate(acvt, args);
        mActivity = (BaseTabActivity) acvt;
        mTotalView=mInflater.inflate(R.layout.wgt_cmmn_cordova_webview_layout,  null);
        mTitleBarView=(TitleBarView)mTotalView.findViewById(R.id.title_bar);
        mWebView=(CordovaWebView)mTotalView.findViewById(R.id.cordovaWebView);
        this.treeCode = args.getString("treecode");
        String fcCode=args.getString("fccode");
        if ("FC_7500".equals(fcCode))
        {
            mIsLocal = true;
        }
        LOG.d("is local", mIsLocal);
        this.mResBaseCore = new ResourceDownloaderBaseCore(this.mActivity, this.mResDownCoreCallback);
        this.mResBaseCore.initData(this.treeCode, null);
        this.mTitleBarView.setBackTitle("");
        this.mTitleBarView.setBackListener(this.leftBtnClick);
        String cache = args.getString("cache");
        // Only the exact value "1" disables the cache; a null or any other value keeps it on.
        this.mUseCache = !"1".equals(cache);
        // The WebView client and settings must be in place before the loader's result can trigger
        // a page load. mOnShow is still false here, so the progress dialog requested by
        // startLoader is not shown.
        initWebView();
        this.startLoader();
        // mEvent is created after startLoader, but the loader result is handled through the
        // handler message queue, so initTitleBar's use of mEvent runs only after onCreate has
        // returned.
        this.mEvent = new WinStatEvent(1);
        setPageInfo(args.getString("fccode"), this.treeCode, null);
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Both the down and up events of the back key are consumed, but only ACTION_DOWN
                // navigates, so one press moves back once. Any other key is passed on.
                boolean bFinish = true;

                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    LOG.d("webview key back");

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        LOG.d("        webview key down");
                        goBack();

                    }
                } else {
                    bFinish = false;
                }

                return bFinish;

            }

        });

    }

    private void setPageInfo(String pageid, String tc, String ptc)
    {
        this.setPageId(pageid);
        this.mEvent.setTc(tc);
        this.mEvent.setPtc(ptc);
    }

    private void setPageId(String id)
    {
        this.mSetPageIdCalled = true;
        this.mEvent.setObjId(id);

    }
    private void onViewShow()
    {
        this.mEvent.setEventStartTime(System.currentTimeMillis());
    }

    private void onViewHide()
    {
        this.mEvent.setEventEndTime(System.currentTimeMillis());
        // The event is recorded only when setPageId has run; onCreate always calls it through
        // setPageInfo.
        if(this.mSetPageIdCalled)
            WinStatUtils.AddViewEvent(this.mActivity, this.mEvent);
    }


    /**
     * Always reports the back press as handled; goBack decides between WebView history and
     * returning home.
     */
    @Override
    public boolean onBackPressed()
    {
        goBack();
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void onResume()
    {
        this.mOnShow = true;
        super.onResume();
        if (mWebView != null) {
            mWebView.handleResume(this.mActivity.isFinishing(), this.mActivity.isFinishing());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mOnShow = false;
        if (mWebView != null) {
            mWebView.handlePause(this.mActivity.isFinishing());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.handleDestroy();
        }
    }


    @Override
    public void onShow() {
        super.onShow();
        this.onViewShow();
        this.mOnShow = true;
        // A fresh snapshot is compared with the one saved by the last load. The reload also
        // replaces the snapshot, so an unchanged status on later shows does not reload again.
        BoxConnectStatus curConnectStatus = new BoxConnectStatus(BoxManager.getInstance(this.mActivity));
        if (this.mPreBoxConnectStatus != null && curConnectStatus.connectStatusIsChanged(mPreBoxConnectStatus)) {
            this.mPreBoxConnectStatus = curConnectStatus;
            this.loadWebViewContent();
        }

    }

    @Override
    public void onHide()
    {
        super.onHide();
        this.onViewHide();
        this.mOnShow = false;
    }

    @Override
    public View getLayoutView()
    {
        return this.mTotalView;
    }



    private void initWebView() {

        Config.init(this.mActivity);

        // Network images stay blocked until MyWebViewClient.onPageFinished unblocks them after the
        // first page finishes.
        mWebView.getSettings().setBlockNetworkImage(true);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new MyWebViewClient(this.mActivity, mWebView));

    }


    private void initTitleBar() {

        // With no resource object the title bar is left as onCreate set it.
        if (this.mResObj != null) {

            ResourceObjTitle title = this.mResObj.getTitle();

            // With no title data, the title is cleared and both buttons are hidden.
            if (title == null) {

                mTitleBarView.setTitle("");
                mTitleBarView.setBackBtnVisiable(View.INVISIBLE);
                mTitleBarView.setRightBtnVisiable(View.INVISIBLE);

            }
            else {

                String centerTitle = title.getCenterTitle();
                if (title.getCenterTitle() != null) {

                    mTitleBarView.setTitle(centerTitle);
                    this.mEvent.setDescription(centerTitle);
                }
                int leftAction = title.getLeftAction();

                // Actions 0 and 1 both show a back button wired to goBack. Actions 2 and 3 are
                // delegated to mResBaseCore. Any other value hides the back button.
                switch (leftAction) {

                    case 0:
                        mTitleBarView.setBackBtnVisiable(View.VISIBLE);
                        mTitleBarView.setBackListener(this.leftBtnClick);
                        mTitleBarView.setBackTitle(title.getLeftTitle());
                        break;
                    case 1:
                        mTitleBarView.setBackBtnVisiable(View.VISIBLE);
                        mTitleBarView.setBackListener(this.leftBtnClick);
                        mTitleBarView.setBackTitle(title.getLeftTitle());
                        break;
                    case 2:
                    case 3:
                        this.mResBaseCore.handleLeftActions(title, mTitleBarView);
                        break;
                    default:
                        mTitleBarView.setBackBtnVisiable(View.INVISIBLE);
                        break;
                }

                // The right-side buttons and title action images are set up for every non-null
                // title, whatever the left action is.
                this.mResBaseCore.handleRightObjs(title, mTitleBarView);

                this.mResBaseCore.loadAllTitleActionImage(null);

            }

        }

    }


    private void goBack() {

        if (this.mActivity instanceof BaseTabActivity) {
            // Steps back through WebView history first. When there is none, it broadcasts
            // ACTION_SHOW_HOME so the main tab activity can switch to home.
            if(mWebView.canGoBack()) {
                mWebView.goBack();
            }
            else {
                Intent intent = new Intent();
                intent.setAction("elvonex.net.zenvotro.wincrm.ACTION_SHOW_HOME");
                this.mActivity.sendBroadcast(intent);
            }
        }
        else {
            NaviEngine.doJumpBack(this.mActivity);
        }
    }


    private void startLoader() {
        this.showProgressDialog();
        // A new loader is created on each call, and this object is its callback. Its result
        // arrives in onResourceDownloadFinish.
        mResLoader = new ResourceLoader(this.mActivity, this.treeCode);
        mResLoader.setCallback(this);
        if (!this.mUseCache)
            mResLoader.loadResourceObjectWithoutCache();
        else
            mResLoader.loadResourceObject();
    }


    /**
     * Snapshot of the BoxManager state. mTime is filled only for box type 2, and mIsTimeOut only
     * when that time is not UNLIMITED_TIMEOUT; otherwise they keep their defaults of 0 and false.
     */
    public class BoxConnectStatus {
        public boolean mIsConnectedToBox;
        public int mBoxType;
        public long mTime;
        public boolean mIsTimeOut;
        public BoxConnectStatus(BoxManager boxmanager) {
            this.mIsConnectedToBox = boxmanager.isConnectToBox();
            this.mBoxType = boxmanager.getBoxType();
            if (this.mBoxType == 2) {
                this.mTime = boxmanager.getTime();
                if (this.mTime != BoxConstants.UNLIMITED_TIMEOUT) {
                    this.mIsTimeOut = boxmanager.isTimeOut();
                }
            }
        }

        /**
         * Two disconnected snapshots never count as changed. A change in connection or box type
         * always counts. For type 2, it counts when exactly one side has an unlimited time, or
         * when both are limited and the timeout flags differ. Example: both connected, type 2,
         * both limited, timed out false then true, so the result is true. Two different limited
         * times with the same flag give false.
         */
        public boolean connectStatusIsChanged(BoxConnectStatus other) {
            boolean result = false;
            if (this.mIsConnectedToBox != other.mIsConnectedToBox
                    || this.mIsConnectedToBox) {
                if (this.mIsConnectedToBox != other.mIsConnectedToBox) {
                    result = true;
                } else if (this.mBoxType != other.mBoxType) {
                    result = true;
                } else if (this.mBoxType == 2
                        && (this.mTime != other.mTime
                        || this.mTime != BoxConstants.UNLIMITED_TIMEOUT)) {
                    if ((other.mTime != BoxConstants.UNLIMITED_TIMEOUT
                            && this.mTime == BoxConstants.UNLIMITED_TIMEOUT)
                            || (this.mTime != BoxConstants.UNLIMITED_TIMEOUT
                            && other.mTime == BoxConstants.UNLIMITED_TIMEOUT)) {
                        result = true;
                    } else if (this.mIsTimeOut != other.mIsTimeOut) {
                        result = true;
                    }
                }
            }
            return result;

        }
    }

    /**
     * Of these callbacks, only the right title button does anything: it runs the clicked resource
     * through NaviEngine.
     */
    private ResourceDownloaderBaseCore.ResourceDownLoaderBaseCoreCallback mResDownCoreCallback = new ResourceDownloaderBaseCore.ResourceDownLoaderBaseCoreCallback() {
        @Override
        public void onResDownloadSuccessPre(ResourceObject resObj) {

        }

        @Override
        public void onResourceDownloadFinish(int errcode, ResourceObject resobj) {

        }

        @Override
        public void onLoadImageComplete(int resultcode, String imageUri,
                                        Bitmap loadedImage) {

        }

        @Override
        public void onLoadJobComplete(int resultcode) {

        }

        @Override
        public void showSuccessDialog() {

        }

        @Override
        public void showFailDialog() {

        }

        @Override
        public void onUnhandledMsg(Message msg) {

        }

        @Override
        public void onDropMenuClicked(ResourceObject resobj) {

        }

        @Override
        public void onTitleRigthBtnClicked(ResourceObject resobj) {
            if (resobj != null) {
                NaviEngine naviEngine = new NaviEngine(null, resobj, mActivity);
                naviEngine.doAction();
            }
        }

        @Override
        public void onTitleLeftBtnClicked(ResourceObject resobj) {

        }
    };

    private View.OnClickListener leftBtnClick = new View.OnClickListener() {
        public void onClick(View v) {
            goBack();
        }
    };


    /**
     * Turns the result into a handler message so the title and WebView work runs on the handler's
     * thread, whatever thread the loader calls back on.
     */
    @Override
    public void onResourceDownloadFinish(int errcode, ResourceObject result)
    {
        Message msg;
        if (errcode == ResourceLoader.RESULT_OK) {
            msg = mUpdateHandler.obtainMessage(RESOURCE_DOWNLOAD_SUCCESS);
            msg.obj = result;

        } else {
            msg = mUpdateHandler.obtainMessage(RESOURCE_DOWNLOAD_FAILED);
        }
        mUpdateHandler.sendMessage(msg);
    }

    private class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is dismissed on both success and failure.
            hideProgressDialog();
            switch (msg.what) {
                case RESOURCE_DOWNLOAD_SUCCESS:
                    mResObj = (ResourceObject) msg.obj;
                    initTitleBar();
                    loadWebViewContent();
                    break;
                case RESOURCE_DOWNLOAD_FAILED:
                    // showMsgDialog returns early while the tab is hidden, so a failure that
                    // arrives then shows nothing.
                    showMsgDialog(mActivity.getString(R.string.res_download_err_message),false);
                    break;
            }
        }
    }

    /**
     * Maps error codes 1, 2 and 3 to bundled asset error pages; any other code leaves the WebView
     * unchanged.
     */
    public void loadErrorInfoPage(int err) {
        String url = "";
        if (err == 1) {
            url = "file:///android_asset/neterr/boxnonet404/index.html";
        } else if (err == 2) {
            url = "file:///android_asset/neterr/boxtimeout404/index.html";
        } else if (err == 3) {
            url = "file:///android_asset/neterr/nonet404/index.html";
        } else {
            return;
        }
        mWebView.loadUrlIntoView(url);

    }

    /**
     * Only the box type decides here: any type other than unknown or invalid-group counts as
     * connected.
     */
    public boolean isConnectedToBox(BoxManager boxmanager) {
        boolean result = false;
        int boxtype = boxmanager.getBoxType();
        if (boxtype != BoxConstants.BOX_TYPE_UNKNOWN
                && boxtype != BoxConstants.BOX_TYPE_INVALID_GROUP) {
            result = true;
        }
        return result;
    }

    public void loadWebViewContent() {
        // Requires mResObj to be set. It is called only after a successful download, or from
        // onShow once a snapshot exists, which needs an earlier load.
        String url = this.mResObj.getAction().getDownloadUrl();
        if (!this.mIsLocal) {
            if (!TextUtils.isEmpty(url)) {
                BoxManager bm = BoxManager.getInstance(this.mActivity);
                if (this.isConnectedToBox(bm)) {
                    mPreBoxConnectStatus = new BoxConnectStatus(bm);
                    // Box type 1 always gets error page 1. Type 2 loads the URL when its time is
                    // unlimited or not yet timed out, and otherwise gets error page 2. Other
                    // connected types load nothing.
                    int type = bm.getBoxType();
                    if (type == 1) {
                        loadErrorInfoPage(1);
                    } else if (type == 2) {
                        if (bm.getTime() == BoxConstants.UNLIMITED_TIMEOUT) {
                            mWebView.loadUrlIntoView(url);
                        } else {
                            if (bm.isTimeOut()) {
                                loadErrorInfoPage(2);
                            } else {

                                mWebView.loadUrlIntoView(url);
                            }
                        }

                    }
                } else {
                    // Without a box, the URL is loaded only when the device reports a network
                    // connection; otherwise error page 3 is shown.
                    boolean isNetworkConnected = NetworkUtils.isNetworkConnected(mActivity);
                    if (isNetworkConnected && !mIsLocal) {
                        mWebView.loadUrlIntoView(url);
                    } else {
                        loadErrorInfoPage(3);
                    }
                }
            }
        }
        else {
            url  = "file:///android_asset/" + url + "/index.html";
            LOG.d("local url:", url);

            mWebView.loadUrl(url);

            // The page calls android.showImage(html, imgName). Android runs JavaScript interface
            // calls off the UI thread, so the work is posted to mUpdateHandler. It replaces the
            // WebView client with a plain WebViewClient that calls the page's init(imgName) when
            // the next page finishes, then loads the named html from the same asset folder. After
            // this, MyWebViewClient's progress and error handling no longer apply.
            Object jsInf = new Object() {
                public void showImage(final String html, final String imgName) {
                    mUpdateHandler.post(new Runnable() {
                        public void run() {

                            mWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    mWebView.loadUrl("javascript:init(" + toJsStringLiteral(imgName) + ");");
                                }
                            });
                            String jumpUrl = "file:///android_asset/" + mResObj.getAction().getDownloadUrl() + "/" + html;

                            mWebView.loadUrl(jumpUrl);

                        }
                    });
                }
            };
            // Each local-mode call registers the bridge again under the name "android"; it is
            // available to pages loaded afterwards.
            mWebView.addJavascriptInterface(jsInf, "android");
        }
    }

    private static String toJsStringLiteral(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '_' || c == '-') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }

    private class MyWebViewClient extends CordovaWebViewClient {

        public MyWebViewClient(CordovaInterface ctx, CordovaWebView web) {
            super(ctx, web);
        }

        /**
         * A load error closes the progress dialog and replaces the page with the no-network error
         * page, whatever the cause.
         */
        public void onReceivedError(WebView view, int errorCoed, String description, String failingUrl) {
            super.onReceivedError(view, errorCoed, description, failingUrl);
            hideProgressDialog();
            loadErrorInfoPage(3);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Unblocks network images once the first page has finished; they stay unblocked
            // afterwards.
            mWebView.getSettings().setBlockNetworkImage(false);
            hideProgressDialog();
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgressDialog();
        }
    }

    /**
     * Shows a one-button dialog that only dismisses itself, and only while the tab is visible.
     * toMainTab is not read.
     */
    protected void showMsgDialog(final String message, final boolean toMainTab)
    {
        if (!this.mOnShow) {
            return;
        }

        final WinCrmDialog aDialog = new WinCrmDialog(mActivity, 1);
        aDialog.setMessage(message);
        aDialog.setButtonOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                aDialog.dismiss();
            }
        });
        aDialog.show();

    }

    protected void showProgressDialog()
    {
        if (!this.mOnShow) {
            return;
        }

        // A new dialog is created only when none is showing and the activity is still present and
        // not finishing. While the tab is hidden, including during onCreate, nothing is shown.
        if ((mProgressDialog == null || !mProgressDialog.isShowing())
                && (mProgressDialog == null || !mProgressDialog.isShowing())
                && (this.mActivity != null) && (!this.mActivity.isFinishing()))
        {
            mProgressDialog = new WinCrmProgressDialog(this.mActivity);
            mProgressDialog.setTitle(0);
            mProgressDialog.setMessage(R.string.start_activity_waiting);
            mProgressDialog.show();
        }
    }

    protected void hideProgressDialog()
    {
        if ((mProgressDialog != null) && (mProgressDialog.isShowing()))
            mProgressDialog.dismiss();
    }
}
