// Stand-in for Apache Cordova 2.x org.apache.cordova.CordovaChromeClient: the chrome client of a
// Cordova web view; it holds the pending file upload callback (none here) and is the JavaScript
// bridge: cordova.exec(success, fail, service, action, args) reaches it as
// prompt(argsJson, "gap:" + [service, action, callbackId, async]) and goes to the plugin manager.
package org.apache.cordova;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.apache.cordova.api.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONException;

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

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (defaultValue == null || !defaultValue.startsWith("gap:")) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        try {
            JSONArray call = new JSONArray(defaultValue.substring(4));
            appView.pluginManager.exec(call.getString(0), call.getString(1), call.getString(2), message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result.confirm("");
        return true;
    }
}
