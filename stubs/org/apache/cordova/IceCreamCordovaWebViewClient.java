// Stand-in for Apache Cordova 2.x org.apache.cordova.IceCreamCordovaWebViewClient (the web view client
// for Android 3.0 and later); it behaves as CordovaWebViewClient.
package org.apache.cordova;

import org.apache.cordova.api.CordovaInterface;

public class IceCreamCordovaWebViewClient extends CordovaWebViewClient {

    public IceCreamCordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        super(cordova, view);
    }
}
