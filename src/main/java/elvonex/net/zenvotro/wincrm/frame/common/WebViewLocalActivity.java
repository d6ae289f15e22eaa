/*
 * Shows one of several bundled HTML pages in a Cordova web view with a header image and title bar,
 * chosen by the type string extra of the starting intent. onCreate reads the type and sizes or
 * hides the header image. initView then configures the web view, loads the asset page and sets the
 * title bar, and setPageInfo records the statistics page id and description. mLevel counts link
 * navigations: following a link raises it, going back by key or title bar button lowers it, and
 * onLevelChanged shows the type's title only at level 0.
 */
package elvonex.net.zenvotro.wincrm.frame.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;

/**
 * Like the other Cordova host activity, this one returns itself from getActivity, and its
 * remaining CordovaInterface overrides have empty bodies or return null.
 */
@SuppressLint("NewApi")
public class WebViewLocalActivity extends WinStatBaseActivity implements CordovaInterface {

    public static final String FRAGMENTTAG = "webview_fragment";
    /**
     * type of the view.
     */
    public static final String TYPE = "type";
    /**
     * score_for_gift
     */
    public static final String SCORE_FOR_GIFT = "score_for_gift";
    /**
     * free_try
     */
    public static final String FREE_TRY = "free_try";
    /**
     * member_enjoy
     */
    public static final String MEMBER_ENJOY = "member_enjoy";
    /**
     * about page WV
     */
    public static final String ABOUT = "about";

    /**
     * index of the webview level
     */
    public int mLevel = 0;

    /**
     * type of the page
     */
    private String type;

    /**
     * loreal agreement
     */
    public static final String LOREAL_AGREEMENT = "loreal_agreement";

    /**
     * pifzer agreement
     */
    public static final String PIFZER_AGREEMENT = "pifzer_agreement";

    /**
     * webview holder
     */
    private LinearLayout mWebViewHolder;

    /**
     * WebView
     */
    private CordovaWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to precede setContentView, which is why the layout is set only
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_cmmn_webaction_common_layout);
        // get the type.
        Intent mIntent = getIntent();
        // type stays null when there is no intent, yet every later step calls equals on it, so
        // callers must supply the extra.
        if (mIntent != null) {
            type = mIntent.getExtras().getString(TYPE);
        }
        // Order matters: initTopImageView needs the layout set above, and initView loads the page
        // and sets the title bar before setPageInfo records statistics.
        initTopImageView(type);
        initView();
        setPageInfo(type);
    }

    /**
     * Sets the page id and description used for statistics.
     * 
     * @param type
     */
    private void setPageInfo(String type) {
        // Only SCORE_FOR_GIFT and FREE_TRY get a page id; all other types pass null.
        // PIFZER_AGREEMENT leaves the description null, while an unknown type gets an empty one.
        String info = null;
        String id = null;

        if (type.equals(SCORE_FOR_GIFT)) {
            info = this.getString(R.string.member_exchange_gift_rule);
            id = "FC_2410";
        } else if (type.equals(FREE_TRY)) {
            // The statistics description uses member_free_try, whereas the title bar shows
            // member_try_rule for the same type.
            info = this.getString(R.string.member_free_try);
            id = "FC_2510";
        } else if (type.equals(MEMBER_ENJOY)) {
            info = this.getString(R.string.member_enjoyable_title);
        } else if (type.equals(ABOUT)) {
            info = this.getString(R.string.about);
        } else if (type.equals(LOREAL_AGREEMENT)) {
            info = this.getString(R.string.agreement); 
        } else if (!type.equals(PIFZER_AGREEMENT)) {
            info = "";
        }
        setPageId(id);
        setPageDesp(info);
    }

    public void onLevelChanged() {
        // Example: on the first page (level 0) a tapped link makes the level 1 and clears the
        // title. Going back returns the level to 0, and setTitle restores the type's title.
        if (mLevel == 0)
            setTitle(type);
        else
            setTitle("");
    }

    public void initView() {
        mWebViewHolder = (LinearLayout) findViewById(R.id.webview_holder);
        mWebView = (CordovaWebView) findViewById(R.id.web_view);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL means this client handles every link
                // itself, so each followed link raises mLevel by exactly one.
                mLevel++;
                onLevelChanged();
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        WebSettings webSettings = mWebView.getSettings();

        webSettings.setSupportZoom(true);
        // setTextZoom exists from API 14, hence the version check; older versions use the TextSize
        // setting instead.
        if (Build.VERSION.SDK_INT > 13) {
            webSettings.setTextZoom(70);
        } else {
            webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        }

        // ABOUT and LOREAL_AGREEMENT hide the header image that initTopImageView has already
        // sized; for PIFZER_AGREEMENT it was hidden there.
        if (ABOUT.equals(type) || LOREAL_AGREEMENT.equals(type)) {
            findViewById(R.id.topImageview).setVisibility(View.GONE);
        }
        loadWebViewContent(type);
        initTitleBar(type);
    }

    /**
     * Unlike initTitleBar, this gives unknown types an empty title. Their titles therefore change
     * when the level returns to 0.
     */
    private void setTitle(String type) {
        TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
        if (type.equals(SCORE_FOR_GIFT)) {
            titlebarview.setTitle(this.getString(R.string.member_exchange_gift_rule));
        } else if (type.equals(FREE_TRY)) {
            titlebarview.setTitle(this.getString(R.string.member_try_rule));
        } else if (type.equals(MEMBER_ENJOY)) {
            titlebarview.setTitle(this.getString(R.string.member_enjoyable_title));
        } else if (type.equals(ABOUT)) {
            titlebarview.setTitle(this.getString(R.string.about));
        } else if (type.equals(LOREAL_AGREEMENT)) {
            titlebarview.setTitle(this.getString(R.string.agreement));
        } else if (type.equals(PIFZER_AGREEMENT)) {
            titlebarview.setTitle(this.getString(R.string.user_agreement_title));
        } else {
            titlebarview.setTitle("");
        }
    }

    /**
     * show title bar.
     */
    private void initTitleBar(String type) {

        // Declared final so the long-click listener below can set the title on it.
        final TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
        if (type.equals(SCORE_FOR_GIFT)) {
            titlebarview.setTitle(this.getString(R.string.member_exchange_gift_rule));
        } else if (type.equals(FREE_TRY)) {
            titlebarview.setTitle(this.getString(R.string.member_try_rule));
        } else if (type.equals(MEMBER_ENJOY)) {
            titlebarview.setTitle(this.getString(R.string.member_enjoyable_title));
        } else if (type.equals(PIFZER_AGREEMENT)) {
            titlebarview.setTitle(this.getString(R.string.user_agreement_title));
            // PIFZER_AGREEMENT also clears the back button's label and gets no long-click
            // listener.
            titlebarview.setBackTitle("");
        } else {
            // LOREAL_AGREEMENT starts with the agreement title, ABOUT and any unknown type with the
            // about title. A long press replaces it with the SVN_ID property.
            titlebarview.setTitle(this.getString(LOREAL_AGREEMENT.equals(type) ? R.string.agreement : R.string.about));
            titlebarview.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    // Replaces the title with the SVN_ID property; the title is not restored until
                    // setTitle runs on a level change.
                    titlebarview.setTitle(WinProperty.getInstance().getParameter("SVN_ID"));
                    return true;
                }
            });
        }

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // go back in the web history if possible, else jump back.
                if (mWebView.canGoBack()) {
                    // mLevel is lowered only when there is history to go back to, matching the
                    // back-key handling in onKeyDown.
                    mLevel--;
                    onLevelChanged();
                    mWebView.goBack();
                } else {
                    // Without web history, NaviEngine performs the back navigation for this
                    // activity.
                    NaviEngine.doJumpBack(WebViewLocalActivity.this);
                }
            }
        };
        titlebarview.setBackListener(listener);
        titlebarview.setBackBtnVisiable(View.VISIBLE);
    }

    /**
     * load web view content url.
     */
    private void loadWebViewContent(String type) {

        // An unknown type loads the same about index page as ABOUT, matching initTitleBar's
        // fallback to the about title.
        if (type.equals(SCORE_FOR_GIFT)) {
            mWebView.loadUrl("file:///android_asset/scoreforgift/index.html");
        } else if (type.equals(FREE_TRY)) {
            mWebView.loadUrl("file:///android_asset/freetry/index.html");
        } else if (type.equals(MEMBER_ENJOY)) {
            mWebView.loadUrl("file:///android_asset/memberenjoy/index.html");
        } else if (type.equals(LOREAL_AGREEMENT)) {
            mWebView.loadUrl("file:///android_asset/loreal/agreements.html");
        } else if (type.equals(PIFZER_AGREEMENT)) {
            mWebView.loadUrl("file:///android_asset/about/use_agreement.html");
        } else {
            mWebView.loadUrl("file:///android_asset/about/index.html");
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mWebView) {
            mWebViewHolder.removeView(mWebView);
            // Child views are removed before Cordova destroys the web view, after it has been
            // detached from its holder.
            mWebView.removeAllViews();
            mWebView.handleDestroy();
        }
    }

    /**
     * initialize the topImageView.
     */
    public void initTopImageView(String type) {

        ImageView imageTopview = (ImageView) findViewById(R.id.topImageview);
        if (type.equals(PIFZER_AGREEMENT)) {
            imageTopview.setVisibility(View.GONE);
        } else {
            WindowManager windowManager = getWindowManager();

            Display display = windowManager.getDefaultDisplay();

            // The header image fills the full display width; its height is derived from the
            // bitmap's proportions below.
            int imageWidth = display.getWidth();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream topStream = getResources().openRawResource(R.drawable.img_mmbr_member_top);
            // The bitmap is decoded only to read its dimensions and is recycled once the layout
            // has been sized.
            Bitmap myMap = BitmapFactory.decodeStream(topStream);
            try {
                topStream.close();
            } catch (IOException e) {
                // nothing to do
            }
            // Example: a 720-pixel-wide display and a 640x200 bitmap give 720*200/640 = 225.
            // Multiplying first means integer division truncates only once.
            int imageHeight = (imageWidth * myMap.getHeight()) / myMap.getWidth();
            // FIT_XY stretches the image to exactly the computed bounds.
            imageTopview.setScaleType(ImageView.ScaleType.FIT_XY);
            imageTopview.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
            // The ImageView loads the resource itself, independent of the decoded copy, so
            // recycling that copy afterwards does not affect what is shown.
            imageTopview.setImageResource(R.drawable.img_mmbr_member_top);
            myMap.recycle();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back lowers mLevel only when the web view can go back; otherwise control falls
                // through to default and the activity handles the key.
                if (mWebView != null && mWebView.canGoBack()) {// webview go back
                    mLevel--;
                    onLevelChanged();
                    mWebView.goBack();
                    return true;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * org.apache.cordova.api.CordovaInterface#setActivityResultCallback(org
     * .apache.cordova.api.CordovaPlugin)
     */
    @Override
    public void setActivityResultCallback(CordovaPlugin arg0) {

    }

    /*
     * (non-Javadoc)
     * @see
     * org.apache.cordova.api.CordovaInterface#startActivityForResult(org.apache
     * .cordova.api.CordovaPlugin, android.content.Intent, int)
     */
    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {

    }

    /*
     * (non-Javadoc)
     * @see org.apache.cordova.api.CordovaInterface#getActivity()
     */
    @Override
    public Activity getActivity() {

        return this;
    }

    /*
     * (non-Javadoc)
     * @see org.apache.cordova.api.CordovaInterface#getThreadPool()
     */
    @Override
    public ExecutorService getThreadPool() {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see
     * org.apache.cordova.api.CordovaInterface#onMessage(java.lang.String,
     * java.lang.Object)
     */
    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

}
