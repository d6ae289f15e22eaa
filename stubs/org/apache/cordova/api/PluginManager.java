// Stand-in for Apache Cordova 2.x org.apache.cordova.api.PluginManager: the plugins of one web view.
// getPlugin makes the plugin of a class name once, initialized with the view and its host.
package org.apache.cordova.api;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaWebView;

public class PluginManager {

    private final CordovaWebView mWebView;
    private final CordovaInterface mCordova;
    private final Map<String, CordovaPlugin> mPlugins = new HashMap<String, CordovaPlugin>();

    public PluginManager(CordovaWebView webView, CordovaInterface cordova) {
        mWebView = webView;
        mCordova = cordova;
    }

    /**
     * The plugin of the class name, or null when it cannot be made.
     */
    public CordovaPlugin getPlugin(String className) {
        CordovaPlugin plugin = mPlugins.get(className);
        if (plugin == null) {
            try {
                plugin = (CordovaPlugin) Class.forName(className).newInstance();
            } catch (Exception e) {
                return null;
            }
            plugin.initialize(mCordova, mWebView);
            mPlugins.put(className, plugin);
        }
        return plugin;
    }
}
