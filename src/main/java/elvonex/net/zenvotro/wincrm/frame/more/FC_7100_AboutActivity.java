/*
 * Shows a bundled HTML about page in a Cordova web view and records taps on it as statistics
 * events. onCreate reads the codes and title from the launching intent, loads the page from the
 * app assets, registers page information with the statistics base class and sets up the title bar.
 * The page reaches the four click methods through FC_7100_AboutPlugin, which casts
 * cordova.getActivity() to this class. That is why this activity implements CordovaInterface and
 * returns itself from getActivity.
 */
package elvonex.net.zenvotro.wincrm.frame.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.util.concurrent.ExecutorService;

import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.utils.DialogUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.fvview.IFVView;

public class FC_7100_AboutActivity extends WinStatBaseActivity implements CordovaInterface {

    private Activity mActivity;
    protected CordovaWebView mCordovaWebView;
    private IFVView fvView;

    protected String mTreeCode;
    protected String mTitle;   // 标题

    protected String mFcCode;
    protected String mFvCode;
    protected String mPFcCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView below, or Android throws an exception. It
        // removes the system title so the custom TitleBarView is the only header.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mActivity = this;
        // The fields are read before setPageInfo below, which uses mFcCode and mPFcCode. With no
        // intent or no "bundledata" bundle they all stay null.
        initByIntent();
        setContentView(R.layout.acvt_cmmn_about_webview_layout);
        mCordovaWebView = (CordovaWebView) findViewById(R.id.web_view);
        mCordovaWebView.loadUrl("file:///android_asset/about/index.html");

        setPageInfo(mFcCode, null, this.mPFcCode);
        setPageDesp(getString(R.string.about));

        initTitleBar();
    }

    private void initByIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Every value except the parent code comes from the nested bundle. "pfc" is read from
            // the intent itself, but only when that bundle exists.
            Bundle data = intent.getBundleExtra("bundledata");
            if (data != null) {
                this.mTreeCode = data.getString("treecode");
                this.mTitle = data.getString("title");
                this.mFcCode = data.getString("fccode");
                this.mFvCode = data.getString("fvcode");
                this.mPFcCode = intent.getStringExtra("pfc");

            }
        }
    }

    private void initTitleBar() {
        TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back walks the web view history first. It leaves the activity, with a
                // flip-from-left animation, only when there is no earlier page.
                if (!mCordovaWebView.canGoBack()) {
                    NaviEngine.doJumpBack(mActivity,NaviEngine.NAVI_ANIMATION_FLIP_FROM_LEFT);
                } else {
                    mCordovaWebView.goBack();
                }
            }
        };
        // When either of these two project checks is true, the back button shows an empty caption.
        if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
            titlebarview.setBackTitle("");
        }
        titlebarview.setBackListener(listener);
        titlebarview.setTitle(getString(R.string.about));
        // A long press on the title bar opens a debug dialog. Returning true consumes the event,
        // so no ordinary click follows.
        titlebarview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogUtils.showDebugDialog(mActivity);
                return true;
            }
        });
    }

    /**
     * FC_7100_AboutPlugin calls this for its "version" action. Each click method uses one key both
     * as the event id and as the name passed to AppUtils.getStringByName for the event's
     * description.
     */
    public void onVersionClick() {
        WinStatUtils.AddClickEvent(mActivity, "FC-7000-ClickVer", AppUtils.getStringByName(
                mActivity, "FC-7000-ClickVer"));
    }

    public void onUseragreementClick() {
        WinStatUtils.AddClickEvent(mActivity, "FC-7000-ClickUA", AppUtils.getStringByName(
                mActivity, "FC-7000-ClickUA"));
    }

    public void onZenvoTroTextClick() {
        WinStatUtils.AddClickEvent(mActivity, "FC-7000-ClickWin", AppUtils.getStringByName(
                mActivity, "FC-7000-ClickWin"));
    }

    /**
     * Icon taps log the same event id as text taps, so the statistics count both together.
     */
    public void onZenvoTroIconClick() {
        WinStatUtils.AddClickEvent(mActivity, "FC-7000-ClickWin", AppUtils.getStringByName(
                mActivity, "FC-7000-ClickWin"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // handleDestroy releases the Cordova web view after the activity's own teardown has run.
        mCordovaWebView.handleDestroy();
        if (fvView != null) {
            fvView.onDestroy();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent,
            int requestCode) {
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {

    }

    @Override
    public ExecutorService getThreadPool() {
        return null;
    }

}
