// Stand-in for Apache Cordova 2.x org.apache.cordova.api.CallbackContext: the JavaScript callback of
// one plugin call; success hands the result to the page's cordova.callbackSuccess.
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class CallbackContext {

    private String mCallbackId;
    private CordovaWebView mWebView;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        mCallbackId = callbackId;
        mWebView = webView;
    }

    public void success(JSONObject message) {
        if (mWebView != null) {
            final String js = "javascript:cordova.callbackSuccess(" + JSONObject.quote(mCallbackId)
                    + ",{status:1,message:" + message + "});";
            // plugins may answer from any thread; the web view is used on its own
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(js);
                }
            });
        }
    }
}
