/*
 * Shows a downloaded resource's content in a Cordova web view once the base activity reports the
 * download done. A local resource (function code FC_7500) is loaded from app assets, with a
 * JavaScript object that can swap in another asset page. Otherwise box state and network
 * availability decide between loading the URL, opening it externally or showing a bundled error
 * page. A custom client shows a progress dialog on navigation and hides it when pages finish, and
 * web downloads become tracked download tasks. When the resource requires login, anything but a
 * successful login closes the activity.
 */
package elvonex.net.zenvotro.wincrm.frame.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.concurrent.ExecutorService;

import net.zenvotro.winbase.box.BoxConstants;
import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.parser.model.DownloadItemModel;
import net.zenvotro.winbase.stat.WinStatUtils;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinDownloadProgress;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.DoSecOrder;
import elvonex.net.zenvotro.wincrm.frame.membermgr.sign.FC_2132_Login;

/**
 * The activity is its own CordovaInterface: Config.init and the web view client receive it and
 * getActivity returns it, while the other interface overrides at the end have empty bodies or
 * return null.
 */
@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class WebActionCommonActivity extends ResourceDownloaderBaseActivity implements CordovaInterface {

    /**
     * use login.
     */
    private static final int USE_LOGIN = 1;

    /**
     * WebView.
     */
    private CordovaWebView mWebView;

    /**
     * webview holder
     */
    private LinearLayout mWebViewHolder;

    /**
     * child activity context object
     */
    private Context mContext;

    /**
     * titlebar
     */
    private TitleBarView mTitlebar;

    /**
     * the page source is local asset
     */
    private boolean mIsLocal = false;

    /**
     * download manager
     */
    private DownloadManager mDownloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView adds content, so these two
        // calls cannot swap places.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_cmmn_webaction_common_layout);
        this.mContext = this;

        // mFcCode is inherited; only FC_7500 switches loadWebViewContent to reading pages from
        // assets. With the constant on the left, a null code simply leaves mIsLocal false.
        if ("FC_7500".equals(mFcCode)) {
            this.mIsLocal = true;
        }
        // The download listener uses this manager to look up an existing task by URL or create a
        // new one.
        mDownloadManager = DownloadManager.getDownLoadManager(getApplicationContext());

        // initView must run first, because initWebView dereferences the mWebView that initView
        // looks up.
        initView();
        initWebView();
    }

    /**
     * initialize some views.
     */
    private void initView() {

        this.mTitlebar = (TitleBarView) findViewById(R.id.title_bar);
        this.mWebViewHolder = (LinearLayout) findViewById(R.id.webview_holder);
        this.mWebView = (CordovaWebView) findViewById(R.id.web_view);
    }

    /**
     * initialize the webview
     */
    private void initWebView() {
        Config.init(this);// 读config.xml读取插件
        // This client stays in place for remote pages; in local mode showImage later replaces it
        // with a plain WebViewClient.
        mWebView.setWebViewClient(new MyCordovaWebViewClient(this, mWebView));

        // this illustrates the way setting downloadlistener for a webview
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                {
                    // A URL the manager already knows is restarted instead of queued twice; only
                    // an unknown URL gets a new request built from a fresh model.
                    DownloadRequest request = mDownloadManager.getDownloadRequestByUrl(url);
                    if (request == null) {
                        DownloadItemModel model = new DownloadItemModel();
                        model.mUrl = url;
                        model.mFileType = 0;
                        model.mDownloadType = 0;
                        // mTitleBarView is an inherited field, not the mTitlebar looked up in
                        // initView; its current title text becomes the task's description.
                        model.mInfo = mTitleBarView.getTitleView().getText().toString();
                        request = new DownloadRequest(model, null, model.mDownloadType, model.mFileType);
                        mDownloadManager.createTask(request);
                    } else {
                        mDownloadManager.startDownloadRequest(request, true);
                    }
                    // Any navigation progress dialog is closed before the download progress dialog
                    // opens for the same request.
                    hideProgressDialog();
                    final WinDownloadProgress winDownloadProgress = new WinDownloadProgress(WebActionCommonActivity.this, request);
                    winDownloadProgress.show();
                }
            }
        });

        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images stay blocked until onPageFinished lifts the block, so page text renders
        // before images are fetched.
        mWebView.getSettings().setBlockNetworkImage(true);

        mWebView.getSettings().setJavaScriptEnabled(true);

        // The user agent is replaced entirely by this fixed string, not appended to the default
        // one.
        mWebView.getSettings().setUserAgentString("wincrm");

        WebSettings webSettings = mWebView.getSettings();

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // setTextZoom exists from API 14, hence the check for versions above 13; older versions
        // fall back to the coarser TextSize setting. A zoom of 70 draws text at 70% of normal
        // size.
        if (Build.VERSION.SDK_INT > 13) {
            webSettings.setTextZoom(70);
        } else {
            webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        }
    }

    /**
     * Cordova web view client that unblocks network images and manages the
     * progress dialog while pages load.
     */
    private class MyCordovaWebViewClient extends CordovaWebViewClient {

        public MyCordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
            super(cordova, view);

        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.apache.cordova.CordovaWebViewClient#onPageFinished(android.webkit
         * .WebView, java.lang.String)
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Lifts the image block set in initWebView; it is reapplied nowhere, so it stays off
            // after the first finished page.
            mWebView.getSettings().setBlockNetworkImage(false);
            hideProgressDialog();
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.apache.cordova.CordovaWebViewClient#onPageStarted(android.webkit
         * .WebView, java.lang.String, android.graphics.Bitmap)
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.apache.cordova.CordovaWebViewClient#shouldOverrideUrlLoading(android
         * .webkit.WebView, java.lang.String)
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the web view load the URL itself; the dialog shown here is
            // closed again in onPageFinished.
            showProgressDialog();
            return false;
        }

        /*
         * (non-Javadoc)
         * @see org.apache.cordova.CordovaWebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Whatever the error code, the no-network page (code 3) replaces the content.
            loadErrorInfoPage(3);
        }

    }

    /**
     * judge whether it has connected box.
     */
    public boolean isConnectedToBox(BoxManager boxmanager) {

        int type = boxmanager.getBoxType();
        // -1 and 0 mean no box; every other type counts as connected, including types
        // loadWebViewContent does not handle.
        if (type == -1 || type == 0)
            return false;
        return true;
    }

    /**
     * quote a value as a javascript string literal, escaping every character
     * that is not a plain letter, digit, '.', '_' or '-'.
     */
    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '_' || c == '-') {
                sb.append(c);
            } else {
                // %04x always yields four hex digits, because a char never exceeds 0xffff.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }

    /**
     * load web view content url.
     */
    private void loadWebViewContent(String url) {

        if (this.mIsLocal) {
            String targetUrl = "file:///android_asset/" + url + "/index.html";
            LOG.d("local url:", targetUrl);
            mWebView.loadUrl(targetUrl);
            // Exposed to page scripts under the name android below; a page calls showImage(html,
            // imgName) to switch to another page in the same asset folder.
            final Object obj = new Object() {
                public void showImage(final String html, final String imgName) {
                    // The bridge call is posted through the inherited mUpdateHandler rather than
                    // running on the JavaScript bridge's own thread, because WebView methods must
                    // be called on the UI thread.
                    mUpdateHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Replaces the Cordova client with a plain one. From then on the
                            // progress dialog handling and image unblocking in
                            // MyCordovaWebViewClient no longer run, and every later page finish,
                            // not only this one, calls init.
                            mWebView.setWebViewClient(new WebViewClient() {

                                @Override
                                public void onPageFinished(android.webkit.WebView view, String url) {
                                    // call the page's init() with the image
                                    // name once the html is loaded
                                    mWebView.loadUrl("javascript:init(" + toJsStringLiteral(String.valueOf(imgName)) + ");");
                                }
                            });

                            // html is resolved inside the same asset folder that index.html came
                            // from, read again from mResObj rather than the url argument.
                            String additions = "file:///android_asset/" + mResObj.getAction().getDownloadUrl() + "/" + html;
                            mWebView.loadUrl(additions);
                        }
                    });
                }
            };
            mWebView.addJavascriptInterface(obj, "android");
        } else if (!TextUtils.isEmpty(url)) {
            BoxManager boxmanager = BoxManager.getInstance(mContext);
            if (isConnectedToBox(boxmanager)) {
                int boxType = boxmanager.getBoxType();
                // Type 1 shows the box-without-network page, and type 2 loads only within the
                // box's time allowance. Any other connected type leaves the view untouched.
                if (boxType == 1) {
                    loadErrorInfoPage(1);
                } else if (boxType == 2) {

                    // UNLIMITED_TIMEOUT skips the timeout check entirely.
                    if (boxmanager.getTime() == BoxConstants.UNLIMITED_TIMEOUT) {
                        mWebView.loadUrl(url);
                    } else {
                        if (!boxmanager.isTimeOut()) {
                            mWebView.loadUrl(url);
                        } else {
                            loadErrorInfoPage(2);
                        }
                    }

                }
            } else {
                if (NetworkUtils.isNetworkConnected(mContext)) {
                    // In the Elvonex build, an online URL with no box goes to whichever app
                    // handles ACTION_VIEW and this activity closes; other builds load it in place.
                    if (Project.isElvonex()) {
                        Uri content_url = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                        startActivity(intent);
                        finish();
                    } else {
                        mWebView.loadUrl(url);
                    }
                } else {
                    loadErrorInfoPage(3);
                }

            }
        } else {
            // TextUtils.isEmpty treats null like an empty string, so both end here with the
            // no-network page.
            loadErrorInfoPage(3);
            LOG.e(TAG, "There is no website");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null)
            mWebView.handleResume(isFinishing(), isFinishing());
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null)
            mWebView.handlePause(isFinishing());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result that is not an OK answer to the USE_LOGIN request closes the activity. A
        // successful login keeps the page that onResourceDownloadSuccess has already started
        // loading.
        if (requestCode != USE_LOGIN || resultCode != RESULT_OK) {
            finish();
        }
    }

    /**
     * delegate to do second kill order
     */
    public void secKill() {
        // Records a click event labelled with the title bar's centre title, then places the order
        // with the id stored in shared preferences under id.
        WinStatUtils.AddClickEvent(mContext, "FC_SECKILL_CLICK", mTitlebar.getCenterTitle());
        String id = SharedPreferenceUtils.getStringValue(mContext, "id");
        DoSecOrder.buy(mContext, id);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mWebView) {
            // The view is detached from its holder before Cordova tears it down.
            mWebViewHolder.removeView(mWebView);
            mWebView.handleDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /**
         * if can go back, back now. else {@link Activity#onKeyDown(int, KeyEvent)}
         */
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With no web history, control falls through to default so the activity handles
                // back as usual.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResourceDownloadSuccess() {
        // A default value of "1" in the resource data means login is required. The login screen is
        // started for a result, but the content below still loads right away.
        String useLogin = mResObj.getResData().getDefault();
        if ("1".equals(useLogin)) {
            Intent loginIntent = new Intent(mContext, FC_2132_Login.class);
            startActivityForResult(loginIntent, USE_LOGIN);
        }

        // Display resource source data.
        String url = mResObj.getAction().getDownloadUrl();
        loadWebViewContent(url);
    }

    /**
     * error page
     */
    public void loadErrorInfoPage(int errCode) {
        // Code 1 maps to the box-without-network page, 2 to the box-timeout page and 3 to the
        // no-network page; any other code returns without loading anything.
        String url;
        if (errCode == 1) {
            url = "file:///android_asset/neterr/boxnonet404/index.html";
        } else if (errCode == 2) {
            url = "file:///android_asset/neterr/boxtimeout404/index.html";
        } else if (errCode == 3) {
            url = "file:///android_asset/neterr/nonet404/index.html";
        } else {
            return;
        }
        mWebView.loadUrlIntoView(url);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.apache.cordova.api.CordovaInterface#setActivityResultCallback(org
     * .apache.cordova.api.CordovaPlugin)
     */
    @Override
    public void setActivityResultCallback(CordovaPlugin arg0) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.apache.cordova.api.CordovaInterface#startActivityForResult(org.apache
     * .cordova.api.CordovaPlugin, android.content.Intent, int)
     */
    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.cordova.api.CordovaInterface#getActivity()
     */
    @Override
    public Activity getActivity() {

        return this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.cordova.api.CordovaInterface#getThreadPool()
     */
    @Override
    public ExecutorService getThreadPool() {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.apache.cordova.api.CordovaInterface#onMessage(java.lang.String,
     * java.lang.Object)
     */
    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public void updateCurrentView() {

    }

}
