// Stand-in for Apache Cordova 2.x org.apache.cordova.DroidGap: an Activity showing one Cordova web
// view (appView) in its root layout, and the host of that view's plugins.
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;

public class DroidGap extends Activity implements CordovaInterface {

    protected FrameLayout root;
    protected CordovaWebView appView;
    private CordovaPlugin mActivityResultCallback;
    private final ExecutorService mThreadPool = Executors.newCachedThreadPool();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new FrameLayout(this);
        // Made here in onCreate, unlike Cordova's DroidGap, which makes it in init on the first
        // loadUrl.
        appView = new CordovaWebView(this);
        appView.setWebViewClient(new CordovaWebViewClient(this, appView));
        appView.setWebChromeClient(new CordovaChromeClient(this, appView));
        root.addView(appView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    public Context getContext() {
        return this;
    }

    public void loadUrl(String url) {
        appView.loadUrl(url);
    }

    /**
     * This stub ignores every message and returns null, unlike Cordova's DroidGap, which acts on
     * ids such as "exit".
     */
    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public ExecutorService getThreadPool() {
        return mThreadPool;
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        mActivityResultCallback = plugin;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        mActivityResultCallback = command;
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (mActivityResultCallback != null) {
            mActivityResultCallback.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
