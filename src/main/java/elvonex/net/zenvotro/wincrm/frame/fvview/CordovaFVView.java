package elvonex.net.zenvotro.wincrm.frame.fvview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.IceCreamCordovaWebViewClient;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.LOG;

import elvonex.net.zenvotro.wincrm.R;

/**
 * Embeds a CordovaWebView as an FV view and acts as the Cordova host. Plugin activity launches and
 * their results go through the owning activity.
 */
public class CordovaFVView extends AbstractFVView implements CordovaInterface {

    public static String TAG = CordovaFVView.class.getSimpleName();

    private Activity activity;

    protected CordovaWebView appView;

    protected CordovaWebViewClient webViewClient;

    public View totalView;

    private String initCallbackClass;

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Activity activity, Bundle args) {
        super.onCreate(activity, args);

        this.activity = activity;
        Config.init(activity);

        totalView = mInflater.inflate(R.layout.wgt_cmmn_cordova_webview_layout, null);

        // appView comes from the inflated layout, so getLayoutView returns the container around it
        // rather than the web view itself.
        appView = (CordovaWebView) totalView.findViewById(R.id.cordovaWebView);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init() {
        // Create web view client
        if (Build.VERSION.SDK_INT < 11) {
            webViewClient = new CordovaWebViewClient(this, appView);
        } else {
            webViewClient = new IceCreamCordovaWebViewClient(this, appView);
        }

        init(appView, webViewClient, new CordovaChromeClient(this, appView));

    }

    /**
     * Attach the web view client and chrome client to the web view.
     *
     * @param webView
     * @param webViewClient
     * @param webChromeClient
     */
    private void init(CordovaWebView webView, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient) {
        this.appView.setId(100);
        this.appView.setWebViewClient(webViewClient);
        this.appView.setWebChromeClient(webChromeClient);
        webViewClient.setWebView(this.appView);
        webChromeClient.setWebView(this.appView);
    }

    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }

        appView.loadUrl(url);
    }

    public void clearCache() {
        if (appView == null) {
            init();
        }
        appView.clearCache(true);
    }

    // Clear history.
    public void clearHistory() {
        appView.clearHistory();
    }

    public boolean backHistory() {
        if (appView != null) {
            return appView.backHistory();
        }
        return false;
    }

    public void postMessage(String id, Object data) {
        if (appView != null) {
            appView.postMessage(id, data);
        }
    }

    public Context getContext() {
        return activity;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	View childView = appView.getFocusedChild();
        // Back or menu key
    	boolean preSetValue = false;
    	// Only the back and menu keys are forwarded, and only while the web view has a focused
    	// child. Otherwise the method returns false so the caller handles the key.
    	if (childView != null &&
                (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
            preSetValue = appView.onKeyDown(keyCode, event);
        }
    	return preSetValue;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the web view when this view is destroyed, but only if appView was found.
        if (appView != null) {
            appView.handleDestroy();
        }
    }

    @Override
    public View getLayoutView() {
        return totalView;
    }

    /**
     * Get the Android activity.
     *
     * @return
     */
    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * A cached pool for plugin background work. Its threads run one step below normal priority so
     * they yield to the UI thread.
     */
    private final ExecutorService threadPool = Executors
            .newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    t.setPriority(Thread.NORM_PRIORITY - 1);
                    return t;
                }
            });

    protected boolean activityResultKeepRunning;

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    /**
     * Launch an activity for which you would like a result when it finished. When this activity exits,
     * your onActivityResult() method will be called.
     *
     * @param command           The command object
     * @param intent            The intent to start
     * @param requestCode       The request code that is passed to callback to identify the activity
     */
    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // The plugin is kept so onActivityResult can hand the result back to it. The host activity
        // has to forward its own onActivityResult to this view for that to happen.
        this.activityResultCallback = command;

        // Start activity
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Called when an activity you launched exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     *
     * @param requestCode       The request code originally supplied to startActivityForResult(),
     *                          allowing you to identify who this result came from.
     * @param resultCode        The integer result code returned by the child activity through its setResult().
     * @param intent            An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LOG.d(TAG, "Incoming Result");
    	Log.d(TAG, "Request code = " + requestCode);
    	ValueCallback<Uri> mUploadMessage = this.appView.getWebChromeClient_2().getValueCallback();
        // Results with request code 5173 go to the chrome client's pending upload callback. A
        // cancelled result, or one with no intent, is delivered as null. If no callback is
        // pending, the method returns before any plugin sees the result.
        if(requestCode == 5173) {
        	Log.d(TAG, "did we get here?");
            if (null == mUploadMessage)
                return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();

            Log.d(TAG, "result = " + result);
            mUploadMessage.onReceiveValue(result);
        }
        CordovaPlugin callback = this.activityResultCallback;
        // After a restore the plugin reference is gone. It is fetched again from the plugin
        // manager by the class name saved in onSaveInstanceState, and then cached.
        if (callback == null && initCallbackClass != null) {
            this.activityResultCallback = appView.pluginManager.getPlugin(initCallbackClass);
            callback = this.activityResultCallback;
            if (callback != null) {
                LOG.d(TAG, "We have a callback to send this result to");
                callback.onActivityResult(requestCode, resultCode, intent);
            }
        } else if (callback != null) {
            LOG.d(TAG, "We have a callback to send this result to");
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    protected CordovaPlugin activityResultCallback = null;

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultCallback = plugin;
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            initCallbackClass = savedInstanceState.getString("callbackClass");
        }
    }

    /**
     * Only the class name is saved, so after a restore the result goes to whatever plugin the
     * manager returns for that name.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (activityResultCallback != null) {
            String cClass = activityResultCallback.getClass().getName();
            outState.putString("callbackClass", cClass);
        }
    }
}
