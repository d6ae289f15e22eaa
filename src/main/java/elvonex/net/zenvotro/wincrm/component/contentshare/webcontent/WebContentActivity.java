/*
 * Displays one content item in a Cordova web view and acts as the CordovaInterface host for it.
 * Intent extras decide whether the page is a local directory's index.html or a remote address; for
 * a remote address, box state and network connectivity choose between the page and a bundled error
 * page. Public methods such as doDetailAction, getInitInfo, voteAction and commentAction serve the
 * page. They open child resources, build vote data from the download database while requesting
 * fresh data through WinProtocal387, send votes through WinProtocol436 on a worker thread, and
 * open comments, after which onDeviceReady runs again in the page. The back key and the title back
 * button walk the web history before leaving.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.webcontent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;

import net.zenvotro.winbase.box.BoxConstants;
import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocal387;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.VoteItem;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol436;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.ErrorInfoConstants;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmProgressDialog;
import elvonex.net.zenvotro.wincrm.frame.contentmgr.activity.Comments_Activity;
import elvonex.net.zenvotro.wincrm.frame.fvview.IFVView;
import elvonex.net.zenvotro.wincrm.frame.membermgr.sign.FC_2132_Login;

public class WebContentActivity extends WinStatBaseActivity implements CordovaInterface {

    private static final String TAG = WebContentActivity.class.getSimpleName();

    /**
     * Counts pages in the web history, starting at 1 in initView. The back key and the title back
     * button both decrement it. Both go back while the web view has history, and otherwise leave
     * the activity.
     */
    private int mStackCount;
    protected CordovaWebView mCordovaWebView;
    private String mWebPageDir;
    private Boolean mIsLocal = false;
    private Activity mActivity;
    /**
     * Appended to a directory path, so any directory used with it must end in a separator.
     */
    private static final String ROOT_INDEX = "index.html";
    private static final String JSFUNCTIONNAME = "onDeviceReady";
    /**
     * Request code for the comments screen; onActivityResult re-runs the page's onDeviceReady when
     * that screen returns, whatever its result code.
     */
    private static final int WEB_TO_COMMENT = 1;
    /**
     * Request code for the login screen; its result is ignored, so the user has to start
     * commenting again after logging in.
     */
    private static final int RESULT_LOGIN = 2;
    protected String mTreeCode;
    protected String mTitle;
    protected String mFcCode;
    protected String mPFcCode;
    protected String mFvCode;
    private IFVView fvView;
    private WinCrmProgressDialog mProgressDialog;
    private WinProtocal387 mWinProtocal387;
    private WinProtocol436 mWinProtocal436;
    private String mContentId;
    /**
     * Zero means no download_id has been read yet; getInitInfo fills it from the first matching
     * row, and callback_387 stores new votes under it.
     */
    private long mDbId = 0;
    private String mContentTitle;
    private DownloadDBOperator mDownloadDBOperator;

    /**
     * These match the column names that getInitInfo reads as literals and the keys it writes into
     * each vote object.
     */
    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String NUMBER = "num";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before any content is added, so this
        // must precede setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_cmmn_about_webview_layout);
        mActivity = this;
        // Runs before initView so that mFcCode and mPFcCode are set when setPageInfo reads them;
        // initTitleBar runs last because it depends on mIsLocal and mContentTitle from initView.
        initByIntent();
        initView();
        initTitleBar();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        mStackCount = 1;
        // 获取应用内的数据库操作者
        mDownloadDBOperator = DownloadDBOperator.getDownloadDBOperator(mActivity);
        UserManager.getUserManager(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mWebPageDir = bundle.getString("contentdir");
            Log.i("mWebPageDir", String.valueOf(mWebPageDir));
            mContentId = bundle.getString("contentid");
            mContentTitle = bundle.getString("contenttitle");
            // With a bundle present but no "islocal" key, content counts as local; with no extras
            // at all, the field keeps its initial false.
            mIsLocal = bundle.getBoolean("islocal", true);
        }
        mCordovaWebView = (CordovaWebView) findViewById(R.id.web_view);
        loadWebViewContent();
        setPageDesp(getString(R.string.article_detail));
        setPageInfo(mFcCode, null, mPFcCode);
    }

    /**
     * Codes 1, 2 and 3 each select a bundled asset page; any other code returns without loading
     * anything.
     */
    public void loadErrorInfoPage(int err) {
        String url;
        switch (err) {
            case 1:
                url = "file:///android_asset/neterr/boxnonet404/" + ROOT_INDEX;
                break;
            case 2:
                url = "file:///android_asset/neterr/boxtimeout404/" + ROOT_INDEX;
                break;
            case 3:
                url = "file:///android_asset/neterr/nonet404/" + ROOT_INDEX;
                break;
            default:
                return;
        }
        mCordovaWebView.loadUrlIntoView(url);
    }

    public void showProgressDialog() {
        // Created once and then reused for each later load; onPageFinished dismisses it.
        if (mProgressDialog == null) {
            mProgressDialog = new WinCrmProgressDialog(mActivity);
        }
        mProgressDialog.setMessage(R.string.tag_loading);
        mProgressDialog.show();
    }

    public boolean isConnectedToBox(BoxManager boxmanager) {
        int boxType = boxmanager.getBoxType();
        // Box types -1 and 0 mean no box connection; any other value counts as connected.
        if (boxType == -1 || boxType == 0) {
            return false;
        }
        return true;
    }

    public void loadWebViewContent() {
        // Only the remote branch calls initWebView, so the custom client, whitelist config and
        // image blocking apply only to remote pages.
        if (!mIsLocal) {
            if (!TextUtils.isEmpty(mWebPageDir)) {
                initWebView();
                BoxManager boxManager = BoxManager.getInstance(mActivity);
                if (!isConnectedToBox(boxManager)) {
                    if (NetworkUtils.isNetworkConnected(mActivity) && !mIsLocal) {
                        mCordovaWebView.loadUrl(mWebPageDir);
                        showProgressDialog();
                    } else {
                        // 网络不可用时展示友好的错误页面
                        loadErrorInfoPage(3);
                    }
                } else {
                    int boxType = boxManager.getBoxType();
                    // Any box type other than 1 or 2 falls through both checks, and nothing is
                    // loaded.
                    if (boxType == 1) {
                        loadErrorInfoPage(1);
                    } else if (boxType == 2) {
                        // An unlimited timeout skips the isTimeOut check and loads directly;
                        // otherwise an expired box shows error page 2.
                        if (boxManager.getTime() == BoxConstants.UNLIMITED_TIMEOUT) {
                            mCordovaWebView.loadUrl(mWebPageDir);
                            showProgressDialog();
                        } else {
                            if (boxManager.isTimeOut()) {
                                loadErrorInfoPage(2);
                            } else {
                                mCordovaWebView.loadUrl(mWebPageDir);
                                showProgressDialog();
                            }
                        }
                    }
                }
            }
        } else {
            mCordovaWebView.loadUrl("file://" + mWebPageDir + ROOT_INDEX);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // 初始化Cordova组件加载配置文件
        Config.init(this);
        mCordovaWebView.setWebViewClient(new MyCordovaWebViewClient(this, mCordovaWebView));
        mCordovaWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images stay blocked while the page loads and are unblocked in onPageFinished, so
        // text renders first.
        mCordovaWebView.getSettings().setBlockNetworkImage(true);
        mCordovaWebView.getSettings().setJavaScriptEnabled(true);
    }

    private class MyCordovaWebViewClient extends CordovaWebViewClient {

        public MyCordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
            super(cordova, view);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Unblocks the images that initWebView deferred; it also fires for the bundled error
            // pages, which closes the dialog there too.
            mCordovaWebView.getSettings().setBlockNetworkImage(false);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Whitelisted URLs are loaded in this same view and the event is consumed; all other
            // URLs are left to the Cordova client's default handling.
            if (Config.isUrlWhiteListed(url)) {
                view.loadUrl(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Every load error shows the no-network page, whatever the box state and error code.
            loadErrorInfoPage(3);
        }

    }

    private void initTitleBar() {
        final TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
        final Button rightButton = (Button) titlebarview.findViewById(R.id.rightbtn);
        // Only local content offers sharing; the two project checks below hide the button in all
        // cases and clear the back title.
        if (mIsLocal) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.INVISIBLE);
        }

        if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
            titlebarview.setBackTitle("");
            rightButton.setVisibility(View.INVISIBLE);
        }
        rightButton.setText(getString(R.string.share_title));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ShareListActivity.class);
                intent.putExtra("contentid", mContentId);
                intent.putExtra("sharetype", "content");
                intent.putExtra("contenttype", "article");
                // The share text is the last folder name of the content directory, from
                // getArticleName.
                intent.putExtra("sharecontent", getArticleName(mWebPageDir));
                NaviEngine.doJumpForward(mActivity, intent);
            }
        });
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same walk as the back key, except that this listener leaves through
                // NaviEngine.doJumpBack once the history is exhausted.
                mStackCount--;
                if (!mCordovaWebView.canGoBack()) {
                    NaviEngine.doJumpBack(WebContentActivity.this);
                } else {
                    mCordovaWebView.goBack();
                }
            }
        };
        titlebarview.setBackListener(listener);
        // Title priority: explicit content title, then the details label for remote content, then
        // the article label for local content.
        if (mContentTitle != null) {
            titlebarview.setTitle(mContentTitle);
        } else if (!mIsLocal){
            titlebarview.setTitle(getString(R.string.product_detail_tab_details));
        } else {
            titlebarview.setTitle(getString(R.string.article_detail));
        }
        // Caps the title at half the screen width so it fits between the title bar buttons.
        titlebarview.setTitleMaxWidth(AppUtils.getScreenWidth(mActivity) / 2);
    }

    /**
     * Returns the last path segment, ignoring one trailing separator; webPageDir must be non-null.
     * Example: "/sdcard/res/art1/" is trimmed to "/sdcard/res/art1", and the result is "art1". A
     * path with no separator is returned whole, because lastIndexOf gives -1 and substring starts
     * at 0.
     */
    private String getArticleName(String webPageDir) {
        if (webPageDir.endsWith(File.separator)) {
            int idx = webPageDir.lastIndexOf(File.separator);
            webPageDir = webPageDir.substring(0, idx);
        }
        int idx = webPageDir.lastIndexOf(File.separator);
        return webPageDir.substring(idx + 1);
    }

    private void initByIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Most values come from a nested "bundledata" bundle, but "pfc" is a top-level extra;
            // it is still read only when the nested bundle exists.
            Bundle bundle = intent.getBundleExtra("bundledata");
            if (bundle != null) {
                mTreeCode = bundle.getString("treecode");
                mTitle = bundle.getString("title");
                mFcCode = bundle.getString("fccode");
                mFvCode = bundle.getString("fvcode");
                mPFcCode = intent.getStringExtra("pfc");
            }
        }
    }

    /*
     * 说明: 本方法为Cordova为详情页预留JS函数, 可从详情页面直接跳转至下一级资源页面
     */
    public void doDetailAction(final String treecode) {

        ResourceLoader loader = new ResourceLoader(mActivity, treecode);
        ResourceObject resObj = new ResourceObject(treecode, mActivity);

        // Three cache checks run in order: the loader's own cache, then a ResourceObject keyed by
        // treecode, then one built with a null first argument. The first hit is used.
        boolean cached = loader.isResourceCached(treecode);
        if (!cached) {
            cached = resObj.isCached();
            if (!cached) {
                resObj = new ResourceObject(null, treecode, mActivity);
                cached = resObj.isCached();
            }
        }
        // When the loader reports a cached resource, navigation uses the first resObj, which was
        // built from treecode alone.
        if (cached) {
            NaviEngine navieng = new NaviEngine(null, resObj, mActivity);
            navieng.setExtraParams(mContentTitle);
            navieng.doAction();
            return;
        }

        loader.setCallback(new ResourceLoader.ResourceDownloaderCallback() {

            @Override
            public void onResourceDownloadFinish(int errcode,
                                                 final ResourceObject result) {
                if (ResourceLoader.RESULT_OK == errcode) {
                    NaviEngine navieng = new NaviEngine(null, result, mActivity);

                    // The downloaded object may carry a different tree code; the requested code is
                    // then recorded as its parent before it is saved.
                    if (!treecode.equals(result.getTreeCode())) {
                        result.setParentTreeCode(treecode);
                    }

                    result.saveResourceObjToDB();
                    navieng.setExtraParams(mContentTitle);
                    navieng.doAction();
                } else {
                    // A failed download is only logged, and no navigation happens.
                    Log.i(TAG, treecode + "from 393 not correct");

                }
            }
        });
        // 393 api
        loader.loadResourceObject();
    }


    /* js获取参数 */
    public JSONObject getInitInfo(String firstType) throws JSONException {
        boolean isNeedAppointment;
        // 向后台发送协议387获取疫苗初始数据
        getInitNumsDates();
        JSONObject obj = new JSONObject();
        boolean isCanPlayVideoFlag = false;
        // Both branches leave the flag false, so the page always receives "false".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            isCanPlayVideoFlag = false;
        }
        // 是否支持视频播放
        obj.put("isCanPlayVideoFlag", Boolean.toString(isCanPlayVideoFlag));

        String selection = null;
        String[] selectionArgs = null;
        // With a non-blank firstType, rows for both the content id and that id are merged into one
        // result.
        if (!StringUtils.isBlank(firstType)) {
            selection = "res_id=? or res_id=?";
            selectionArgs = new String[]{mContentId, firstType};
        } else {
            selection = "res_id=?";
            selectionArgs = new String[]{mContentId};
        }
        // 得到网络数据库后的数据
        Cursor c = mDownloadDBOperator.getDownloadVotes(null, selection, selectionArgs, null, null, null);
        isNeedAppointment = false;
        if (c != null) {
            c.moveToFirst();
            JSONArray jsona = new JSONArray();
            // An empty cursor yields totalRecord "0" and an empty vote array; a null cursor leaves
            // out both keys.
            if (c.isAfterLast()) {
                obj.put("totalRecord", "0");
            }
            while (!c.isAfterLast()) {
                // 获得各列数据
                String type = c.getString(c.getColumnIndex("type"));
                String name = c.getString(c.getColumnIndex("name"));
                String num = c.getString(c.getColumnIndex("num"));
                // Only the first row's download_id is kept, and only while mDbId is still zero.
                if (0L == mDbId) {
                    mDbId = c.getLong(c.getColumnIndex("download_id"));
                }

                // A "totalRecord" row carries the count in its num column and is not added to the
                // vote array.
                if (type.equals("totalRecord")) {
                    obj.put("totalRecord", num);
                } else {
                    JSONObject jso = new JSONObject();
                    jso.put("type", type);
                    jso.put("name", name);
                    jso.put("num", num);
                    jsona.put(jso);
                    // A "vaccine" row switches appointmentFlag to "true"; booleans go to the page
                    // as strings.
                    if ("vaccine".equals(type)) {
                        isNeedAppointment = true;
                    }
                }
                c.moveToNext();
            }
            obj.put("vote", jsona);
            c.close();
        }
        // 预约信息
        obj.put("appointmentFlag", Boolean.toString(isNeedAppointment));
        return obj;
    }

    public void getInitNumsDates() {
        mWinProtocal387 = new WinProtocal387(mActivity, mContentId, "1");
        mWinProtocal387.setCallback(callback_387);
        mWinProtocal387.sendRequest(true);
    }

    private WinProtocolBase.onResultCallback callback_387 = new WinProtocolBase.onResultCallback() {

        @Override
        public void onProtocolResult(int errorId, Response response,
                                     String errorDesc) {
            // Branches on response.mError rather than the errorId parameter.
            switch (response.mError) {
                case 0:
                    List<VoteItem> list = mWinProtocal387.getVoteItems();
                    int totalRecord = mWinProtocal387.getTotalRecord();
                    // Stores the items and total under the current content id and the download_id
                    // captured by getInitInfo, which is 0 if no row had been read yet.
                    mDownloadDBOperator.addDownloadVotes(mContentId, mDbId,
                            list, totalRecord);
                    break;
                case ErrorInfoConstants.ERROR_CODE_38701:
                case ErrorInfoConstants.ERROR_CODE_38702:
                    Log.e(TAG, ErrorInfoConstants.getErrorDesc(response.mError,
                            mActivity));
                    break;
                // Any other error code is ignored.
                default:
            }
        }
    };



    /* 实现投票成功与否的监听 */
    public void voteAction(JSONObject init, final ContentPlugin.ExecuteListener listen)
            throws JSONException {
        VoteItem ja = new VoteItem();
        // The page passes vote as a plain array whose element 0 is the type and element 1 is the
        // name. Example: ["vaccine","flu"] gives a VoteItem with type "vaccine", name "flu" and
        // num 1.
        JSONArray vote = init.getJSONArray("vote");
        ja.setType(vote.getString(0));
        ja.setName(vote.getString(1));
        ja.setNum(1);
        sendVoteAction(ja.getJson(), listen);
    }

    /* 执行投票请求协议436 */
    public void sendVoteAction(final JSONArray vote, final ContentPlugin.ExecuteListener listen) {
        // The request is synchronous, so it runs on a new thread; listen.onResult is called on
        // that worker thread, not the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String customId = UserManager.getUserManager(mActivity)
                        .getUserInfo().getId();
                mWinProtocal436 = new WinProtocol436(mActivity, mContentId,
                        null, customId, vote);
                Response result = mWinProtocal436.sendSyncRequest();
                // Reports only the response error code; the page decides success from it.
                listen.onResult(result.mError);
            }
        }).start();
    }

    /* 跳转评论页面，待登录后跳转 */
    public void commentAction() {
        // Anonymous users go to login first; see RESULT_LOGIN.
        if (!UserManager.getUserManager(mActivity).isLogin()) {
            goToLogin();
        } else {
            Intent intent = new Intent(this, Comments_Activity.class);
            intent.putExtra("mContentId", mContentId);
            intent.putExtra("sharecontent", getArticleName(mWebPageDir));
            startActivityForResult(intent, WEB_TO_COMMENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case WEB_TO_COMMENT:
                callJsFunction();
                break;
            case RESULT_LOGIN:
                break;
            default:
                break;
        }
    }

    public void callJsFunction() {
        // The Handler binds to the calling thread's looper; onActivityResult runs on the main
        // thread, so the JavaScript call is posted there.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Re-runs the page's onDeviceReady so it can reload its data after commenting.
                mCordovaWebView.loadUrl("javascript:" + JSFUNCTIONNAME + "()");
            }
        });

    }

    private void goToLogin() {
        Intent intent = new Intent(this, FC_2132_Login.class);
        intent.putExtra("pfc", mFcCode);
        // Starts login for result with RESULT_LOGIN; the last argument is passed through to
        // NaviEngine as given.
        NaviEngine.doJumpForwardWithResult(this, intent, RESULT_LOGIN,
                0);
        return;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mStackCount--;
            // Web history is consumed first; only when it is empty does the key reach the default
            // handling, which leaves the activity.
            if (mCordovaWebView.canGoBack()) {
                mCordovaWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Activity getActivity() {
        // The CordovaInterface methods below are minimal: plugins get this activity, messages
        // return null, and there is no thread pool.
        return this;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {

    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent,
                                       int requestCode) {

    }

    @Override
    public ExecutorService getThreadPool() {
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses the web view before destroying it.
        mCordovaWebView.onPause();
        mCordovaWebView.handleDestroy();
        if (fvView != null)
            fvView.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        super.onPause();
        mCordovaWebView.onPause();
    }

    public void playVideo(String videoName) {
        // Video playback applies only to local content; for remote content the call does nothing.
        if (mIsLocal) {
            String dataSrc = videoName;
            if (mWebPageDir.length() > 0) {
                String moduleDir = mWebPageDir.substring(0, mWebPageDir.length()-1);
                int index = moduleDir.lastIndexOf("/");
                if (-1 != index) {
                    moduleDir = moduleDir.substring(index + 1);
                }
                dataSrc = moduleDir + videoName;
            }
            WinStatUtils.AddClickEvent(this, "FC_PLAY_VIDEO", dataSrc);
            // Hands the file to any installed player through ACTION_VIEW with an mp4 MIME type
            // instead of playing it in the web view.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String type = "video/mp4";
            Uri uri = Uri.parse("file://" + mWebPageDir + videoName);
            intent.setDataAndType(uri, type);
            startActivity(intent);
        }
    }
}
