/*
 * Pluggable view that shows the bundled about page in a plain WebView with its own title bar.
 * onCreate inflates the layout, and onInitView configures the web view, loads the asset page and
 * sets up the title bar. getLayoutView returns null until onCreate has run. Back moves through the
 * web history before finishing the activity, a long press on the title shows a build and account
 * information dialog, and onDestroy releases the web view.
 */
package elvonex.net.zenvotro.wincrm.frame.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.property.WinProperty;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.frame.fvview.AbstractFVView;

public class FV_1000AboutView extends AbstractFVView {
    private View layoutView;
    private Activity activity;
    private WebView mWebView;

    @Override
    public void onCreate(Activity context, Bundle bundle) {
        super.onCreate(context, bundle);
        this.activity = context;
        layoutView = mInflater.inflate(R.layout.acvt_cmmn_webaction_common_layout, null);
        onInitView(layoutView);
    }

    @Override
    public View getLayoutView() {
        return layoutView;
    }

    @SuppressLint("NewApi")
	public void onInitView(View view) {

        mWebView = (WebView) view.findViewById(R.id.web_view);
        // The client loads each URL itself and returns true, so every link stays inside this
        // WebView instead of being handed to another app.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        WebSettings setting = mWebView.getSettings();
        setting.setSupportZoom(true);
        // setTextZoom exists only from API 14 up. Newer devices get text at 70 percent, and older
        // ones fall back to the coarser SMALLER size.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            setting.setTextZoom(70);
        } else {
           setting.setTextSize(WebSettings.TextSize.SMALLER);
        }

        mWebView.loadUrl("file:///android_asset/about/index.html");
        initTitleBar(view);
    }

    private void  initTitleBar(View view) {
        TitleBarView titlebarview = (TitleBarView) view.findViewById(R.id.title_bar);
        titlebarview.setTitle(activity.getString(R.string.about));
        titlebarview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog text is rebuilt on every long press. It shows the current user name
                // and the configured parameters, one per line.
                final WinCrmDialog dlg = new WinCrmDialog(activity);

                String rev = "svn rev: " + WinProperty.getInstance().getParameter("SVN_ID") + "\n";
                String navi = "navi url: " + WinProperty.getInstance().getParameter("NAVI_ADDRESS") + "\n";
                String platform = "platform: " + activity.getString(R.string.platform_name) + "\n";
                String group = "group: " + activity.getString(R.string.group_name) + "\n";
                String src = "src: " + activity.getString(R.string.src_name) + "\n";
                String user = "user: " + AccountHelper.getInstance(activity).getUserName() + "\n";

                String message = rev + navi + platform + group + src + user;
                dlg.setMessage(message);
                dlg.setButtonOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });
                dlg.show();
                return true;
            }
        });
        // Same rule as webGoBack: step back in the web history while possible, otherwise finish
        // the hosting activity.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    activity.finish();
                }
            }
        };
        titlebarview.setBackTitle(activity.getString(R.string.back));
        titlebarview.setBackListener(listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Child views are removed before destroy. The null check covers onDestroy being called
            // when onCreate never ran.
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    /**
     * Goes back in the web view if it can.
     *
     * @return whether the web view went back
     */
    public boolean webGoBack() {
        // This lets the host send the back key through the web history first. A false result
        // leaves back handling to the caller.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
