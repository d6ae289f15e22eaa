// Stand-in for Apache Cordova 2.x org.apache.cordova.CordovaWebView: a WebView that tells its host
// (the CordovaInterface it was made with) of page events, with the members the app calls. Its host
// is its Activity when that is a CordovaInterface; a Cordova client made by another host (a view
// holder such as the app's CordovaFVView) passes that host on. Like Cordova's it starts with a
// CordovaChromeClient, the bridge that hands a page's cordova.exec to the plugins.
package org.apache.cordova;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.PluginManager;

public class CordovaWebView extends WebView {

    public PluginManager pluginManager;
    private CordovaInterface mCordova;
    private CordovaChromeClient mChromeClient;

    public CordovaWebView(Context context) {
        this(context, null);
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof CordovaInterface) {
            mCordova = (CordovaInterface) context;
        }
        pluginManager = new PluginManager(this, mCordova);
        setWebChromeClient(new CordovaChromeClient(mCordova, this));
    }

    /** The host of a Cordova client becomes the host of this view and of its plugins. */
    private void setHost(CordovaInterface cordova) {
        if (cordova != null && cordova != mCordova) {
            mCordova = cordova;
            pluginManager = new PluginManager(this, cordova);
        }
    }

    public void loadUrlIntoView(String url) {
        loadUrl(url);
    }

    /**
     * Hands a message to the host (e.g. "onPageFinished" with the url).
     */
    public void postMessage(String id, Object data) {
        if (mCordova != null) {
            mCordova.onMessage(id, data);
        }
    }

    /**
     * Goes back in the page history; false when there is nothing to go back to.
     */
    public boolean backHistory() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    public void handlePause(boolean keepRunning) {
        onPause();
    }

    public void handleResume(boolean keepRunning, boolean activityResultKeepRunning) {
        onResume();
    }

    public void handleDestroy() {
        loadUrl("about:blank");
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        if (client instanceof CordovaWebViewClient) {
            setHost(((CordovaWebViewClient) client).cordova);
        }
        super.setWebViewClient(client);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        mChromeClient = client instanceof CordovaChromeClient ? (CordovaChromeClient) client : null;
        if (mChromeClient != null) {
            setHost(mChromeClient.cordova);
        }
        super.setWebChromeClient(client);
    }

    public CordovaChromeClient getWebChromeClient_2() {
        return mChromeClient;
    }
}
