// Stand-in for Apache Cordova 2.x org.apache.cordova.api.PluginManager: the plugins of one web view.
// getPlugin makes the plugin of a class name once, initialized with the view and its host; exec runs
// a page's call on the plugin that res/xml/config.xml names for the service (<plugin name value>).
package org.apache.cordova.api;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

public class PluginManager {

    private final CordovaWebView mWebView;
    private final CordovaInterface mCordova;
    private final Map<String, CordovaPlugin> mPlugins = new HashMap<String, CordovaPlugin>();
    private Map<String, String> mEntries;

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

    /**
     * Runs the action of a page's call on the service's plugin; the reply goes to the page under
     * callbackId. An unknown service or action is dropped (logged).
     */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        String className = entries().get(service);
        try {
            CordovaPlugin plugin = className == null ? null : getPlugin(className);
            if (plugin == null || !plugin.execute(action, new JSONArray(rawArgs), new CallbackContext(callbackId, mWebView))) {
                LOG.d("PluginManager", "no action " + service + "." + action);
            }
        } catch (Exception e) {
            LOG.d("PluginManager", "failed " + service + "." + action + ": " + e);
        }
    }

    /** Service name to plugin class, from the <plugin> entries of the app's res/xml/config.xml. */
    private Map<String, String> entries() {
        if (mEntries == null) {
            mEntries = new HashMap<String, String>();
            Context context = mWebView.getContext();
            XmlResourceParser xml = context.getResources().getXml(
                    context.getResources().getIdentifier("config", "xml", context.getPackageName()));
            try {
                for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
                    if (e == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
                        mEntries.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                    }
                }
            } catch (Exception ex) {
                LOG.d("PluginManager", "config.xml: " + ex);
            }
        }
        return mEntries;
    }
}
