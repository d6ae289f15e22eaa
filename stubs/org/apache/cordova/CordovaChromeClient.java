// Stand-in for Apache Cordova 2.x org.apache.cordova.CordovaChromeClient: the chrome client of a
// Cordova web view; it holds the pending file upload callback (none here).
package org.apache.cordova;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import org.apache.cordova.api.CordovaInterface;

public class CordovaChromeClient extends WebChromeClient {

    protected CordovaInterface cordova;
    protected CordovaWebView appView;
    private ValueCallback<Uri> mUploadMessage;

    public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
    }

    public void setWebView(CordovaWebView view) {
        this.appView = view;
    }

    public ValueCallback<Uri> getValueCallback() {
        return mUploadMessage;
    }
}
