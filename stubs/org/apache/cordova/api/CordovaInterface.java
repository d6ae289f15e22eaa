// Stand-in for Apache Cordova 2.x org.apache.cordova.api.CordovaInterface (the host of a Cordova web
// view: an Activity or a view holder), with the members the app calls.
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {

    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    void setActivityResultCallback(CordovaPlugin plugin);

    Activity getActivity();

    /**
     * Messages of the web view ("onPageStarted", "onPageFinished", ...) and of plugins.
     */
    Object onMessage(String id, Object data);

    ExecutorService getThreadPool();
}
