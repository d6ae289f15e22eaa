/*
 * Drives one tab's content from its arguments bundle: onCreate either shows a page from the
 * tab-page configuration, or a blank host whose body is filled with navigation pages once a
 * resource tree has loaded. The loader's callback is passed through UpdateHandler, so the result
 * is handled on the looper thread where the handler was created, where the progress dialog is
 * hidden and a NaviEngine is built. Lifecycle calls go to the view and, only after the NaviEngine
 * exists, to the child activities held by the LocalActivityManager. onCreate must run before any
 * other method, since each of them reads ifvView.
 */
package elvonex.net.zenvotro.wincrm.frame.tabspec;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviDecorView;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmProgressDialog;
import elvonex.net.zenvotro.wincrm.frame.defaultblank.FVDectorActivityBlank;
import elvonex.net.zenvotro.wincrm.frame.fvview.CordovaFVView;
import elvonex.net.zenvotro.wincrm.frame.fvview.IFVView;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.FcFvXMLManager;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.TabPageXMLManager;

/**
 * 默认的FC视图加载控制Tab
 */
public abstract class FCNormalViewController extends AbstractTabSpec implements ResourceLoader.ResourceDownloaderCallback {


    /**
     * Message codes that onResourceDownloadFinish puts in Message.what and UpdateHandler switches
     * on.
     */
    public static final int RESOURCE_DOWNLOAD_SUCCESS = 0;
    public static final int RESOURCE_DOWNLOAD_FAILED = 1;

    protected WinCrmProgressDialog mProgressDialog;
    protected Activity mActivity;
    protected String FC;
    protected String FV;
    /**
     * Set in onCreate and non-null afterwards, because each path either assigns a view or throws;
     * the lifecycle methods rely on that.
     */
    protected IFVView ifvView;

    protected ResourceObject mResObj;
    private ResourceLoader mResLoader;
    /**
     * Stays null until a download succeeds; its being set is what tells the lifecycle methods
     * there are child activities to dispatch to.
     */
    private NaviEngine mNaviEngine;
    protected String treeCode;

    protected UpdateHandler mUpdateHandler;

    /**
     * Created only on the blank-host paths, just before the loader starts, so it is already set
     * whenever mNaviEngine is.
     */
    protected LocalActivityManager mLocalActivityManager = null;

    /**
     * Holds the "ignore" argument, which may be null; "1" selects the blank host and makes the
     * first child of the loaded tree the starting resource.
     */
    private String mIgnore = "0";

    /**
     *
     * @param args
     * @return 是否加载子页面
     */
    private boolean tryLoadActivities(Bundle args) {
        // Only whether the lookup finds an entry matters; the tab then shows a blank host view
        // whose body is filled from the loaded resource tree.
        boolean result = false;
        IFVView view = FcFvXMLManager.getInstance(mActivity).getFC_FV(FC, FV);
        if (view != null) {
            result = true;
            ifvView = new FVDectorActivityBlank();
            ifvView.onCreate(mActivity, args);
            mUpdateHandler = new UpdateHandler();
            // true puts the manager in single mode; dispatchCreate has to come before the resume,
            // pause and destroy dispatches made later.
            mLocalActivityManager = new LocalActivityManager(mActivity, true);
            mLocalActivityManager.dispatchCreate(args);
            startLoader();
        }
        return result;
    }

    /**
     * 是否需要从本地加载资源，true=需要使用本地缓存；false=不使用本地缓存，默认需要使用缓存。
     */
    protected boolean mUseCache = true;

    @Override
    public void onCreate(Activity acvt, Bundle args) {
        super.onCreate(acvt, args);
        this.mActivity = acvt;
        // Each key is read with getString, which gives null when absent; args itself must not be
        // null.
        FC = args.getString("fccode");
        FV = args.getString("fvcode");
        treeCode = args.getString("treecode");

        String cache = args.getString("cache");
        // Only a "cache" value of exactly "1" turns caching off; a missing value or "0" keeps it
        // on.
        mUseCache = !"1".equals(cache);

        mIgnore = args.getString("ignore");
        // This path never checks FV, so it may be empty; the tab becomes a blank host filled after
        // the download.
        if (mIgnore != null && "1".equals(mIgnore)) {
            ifvView = new FVDectorActivityBlank();
            ifvView.onCreate(mActivity, args);
            mUpdateHandler = new UpdateHandler();
            mLocalActivityManager = new LocalActivityManager(mActivity, true);
            mLocalActivityManager.dispatchCreate(args);
            startLoader();

        } else {
            {

                // Without ignore an FV code is required, and null or "" fails before any lookup.
                if (FV == null || FV.equals("")) {
                    throw new IllegalArgumentException(
                            "In the FCGeniusController do not any FV");
                }

                // A tab-page configuration entry is tried first; only if it has none is the FC/FV
                // configuration tried, and failing both throws.
                ifvView = TabPageXMLManager.getInstance(mActivity).initViewAndData(FC, FV);
                if (ifvView == null) {
                    if (!tryLoadActivities(args)){
                        throw new IllegalArgumentException("In the configuration.xml can not find FV '"
                                + FV + "', --fc=" + FC);
                    }

                } else {
                    // A configured page starts no loader, so mNaviEngine stays null and no child
                    // activities are ever dispatched for this tab.
                    ifvView.onCreate(mActivity, args);
                    // a web view shows the page of its node
                    if (ifvView instanceof CordovaFVView) {
                        ((CordovaFVView) ifvView).loadUrl(args.getString("url"));
                    }
                }
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        ifvView.onShow();
        // Both onShow and onResume resume child activities, because the base class calls onResume
        // only on the first tabOpened but onShow on every open.
        if (mNaviEngine != null) {
            mLocalActivityManager.dispatchResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ifvView.onResume();
        if (mNaviEngine != null) {
            mLocalActivityManager.dispatchResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ifvView.onPause();
        if (mNaviEngine != null) {
            // isFinishing tells the child activities whether the host activity itself is
            // finishing.
            mLocalActivityManager.dispatchPause(mActivity.isFinishing());
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        ifvView.onHide();
        if (mNaviEngine != null) {
            mLocalActivityManager.dispatchPause(mActivity.isFinishing());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ifvView.onDestroy();
        if (mNaviEngine != null) {
            mLocalActivityManager.dispatchDestroy(mActivity.isFinishing());
        }
    }

    @Override
    public View getLayoutView() {
        return ifvView.getLayoutView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ifvView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only a Cordova-backed view keeps instance state; other views save and restore nothing here.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (ifvView instanceof CordovaFVView) {
            ((CordovaFVView) ifvView).onSaveInstanceState(outState);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (ifvView instanceof CordovaFVView) {
            ((CordovaFVView) ifvView).onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * A Cordova view handles every key and its answer is returned; for other views only the back
     * key is acted on, by passing it to the activity, and false is still returned.
     */
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        boolean result = false;
        if (ifvView instanceof CordovaFVView) {
            result = ((CordovaFVView) ifvView).onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.onBackPressed();
        }
        return result;
    }

    @Override
    public boolean onBackPressed() {
        boolean result = false;

        // Returns true only when navigation pages exist, after destroying the child activities;
        // false leaves the back press to the caller.
        if (mNaviEngine != null) {
            mLocalActivityManager.dispatchDestroy(mActivity.isFinishing());
            result = true;
        }
        return result;
    }

    /**
     * Callback the NaviEngine uses to hand over each page's decor view, which is placed inside
     * this tab's own layout.
     */
    private class DecorViewImpl implements NaviDecorView {

        @Override
        public void setDecorView(View decorView) {
            Log.e("TAG", "homeController view=" + decorView);
            // The layout view must contain a LinearLayout with id body_layout, or this cast or
            // addView fails. The page fills it (a drawer page must be measured exactly).
            LinearLayout contentLayout = (LinearLayout) getLayoutView().findViewById(R.id.body_layout);
            contentLayout.addView(decorView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        }

    }

    @Override
    public void onResourceDownloadFinish(int errcode, ResourceObject result) {
        Message msg;

        // Posting to mUpdateHandler moves the rest of the handling onto the looper thread the
        // handler was created on in onCreate, whatever thread the loader reports from.
        if (errcode == ResourceLoader.RESULT_OK){
            msg = mUpdateHandler.obtainMessage(RESOURCE_DOWNLOAD_SUCCESS);
            msg.obj = result;
        } else {
            // The failure message carries no object; the error code is not passed on.
            msg = mUpdateHandler.obtainMessage(RESOURCE_DOWNLOAD_FAILED);
        }
        mUpdateHandler.sendMessage(msg);
    }

    protected void onResourceDownloadSuccess() {
        // Normally the whole tree is the start point; with ignore "1" its first child is, which
        // needs at least one child, while the engine still receives the root.
        ResourceObject resObj = mResObj;
        if (mIgnore != null && mIgnore.equals("1")) {
            resObj = mResObj.getChild(0);
        }
        mNaviEngine = new NaviEngine(mResObj,resObj, mActivity);
        mNaviEngine.setDecorViewListener(new DecorViewImpl(), mLocalActivityManager);
        Bundle bundle = new Bundle();
        bundle.putBoolean("dectorView", true);
        mNaviEngine.doAction(bundle);
        // Resumed here because onShow or onResume may already have run while mNaviEngine was still
        // null and so dispatched nothing.
        mLocalActivityManager.dispatchResume();
    }
    private void startLoader() {
        // The dialog stays up until UpdateHandler handles either outcome.
        showProgressDialog();
        mResLoader = new ResourceLoader(mActivity, treeCode);
        mResLoader.setCallback(this);
        // mUseCache comes from the "cache" argument; false forces a load that skips the local
        // cache.
        if (!mUseCache) {
            mResLoader.loadResourceObjectWithoutCache();
        } else {
            mResLoader.loadResourceObject();
        }
    }

    private class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // Hidden first, for success, failure and unknown codes alike.
            hideProgressDialog();
            switch (msg.what) {
                case RESOURCE_DOWNLOAD_SUCCESS:
                    // mResObj must be set before onResourceDownloadSuccess, which reads it.
                    mResObj = (ResourceObject) msg.obj;
                    onResourceDownloadSuccess();
                    break;
                case RESOURCE_DOWNLOAD_FAILED:
                    showMsgDialog(mActivity.getString(R.string.res_download_err_message), false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 显示进度浮动框
     */
    protected void showProgressDialog() {
        // A new dialog is built whenever none is showing, so a dismissed one is replaced rather
        // than reused; a call while one shows does nothing.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                mProgressDialog = new WinCrmProgressDialog(mActivity, 0, R.string.start_activity_waiting);

            }
            mProgressDialog.show();
        }
    }

    /**
     * 隐藏进度浮动框
     */
    protected void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 显示页面提示信息
     *
     * @param message
     */
    protected void showMsgDialog(String message, boolean isBackPressed) {
        // Each call builds a fresh one-button dialog whose button only dismisses it.
        final WinCrmDialog dialog = new WinCrmDialog(mActivity, 1);
        dialog.setMessage(message);
        dialog.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
