// Stand-in for Apache Cordova 2.x org.apache.cordova.api.CallbackContext: the JavaScript callback of
// one plugin call. With no JavaScript bridge here the result goes nowhere.
package org.apache.cordova.api;

import org.json.JSONObject;

public class CallbackContext {

    public void success(JSONObject message) {
    }
}
