package net.zenvotro.winbase.box;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.property.WinProperty;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Box addresses and wifi helpers. The box host ("host" or "host:port") comes from the
 * config.properties key BOX_HOST, 10.10.10.1 on a real box.
 */
public class BoxUtils {

    private static final String TAG = BoxUtils.class.getSimpleName();

    private static final String BOX_HOST = WinProperty.getInstance().getParameter("BOX_HOST", "10.10.10.1");

    // 盒子CGI所在目录
    private static final String BOX_CGI_DIR = "http://" + BOX_HOST + "/cgi-bin/";

    /**
     * The box's protocol CGI: GET ?type=N&info=..., or POST of the framed request.
     */
    public static final String BOX_APP_CGI = BOX_CGI_DIR + "app.cgi";

    private static final int TIMEOUT = 5 * 1000;

    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();

    public interface AsyncCallback {
        /**
         * The reply text, or null when the request failed.
         */
        void onResult(String result);
    }

    /**
     * Base URL of the box CGIs; a CGI name is appended to it.
     */
    public static String getBoxCGIUrl() {
        return BOX_CGI_DIR;
    }

    /**
     * True when the url points at the box host, whatever the port.
     */
    public static boolean isBoxDownloadUrl(String url) {
        return url != null && Uri.parse(BOX_CGI_DIR).getHost().equals(Uri.parse(url).getHost());
    }

    private static WifiInfo getWifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    public static String getWifiSSID(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info == null ? null : trimSSID(info.getSSID());
    }

    public static String getWifiBSSID(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info == null ? null : info.getBSSID();
    }

    public static int getWifiNwId(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info == null ? -1 : info.getNetworkId();
    }

    /**
     * Drops the quotes Android puts around an SSID: "\"box\"" gives "box".
     */
    public static String trimSSID(String ssid) {
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Disables the wifi network the phone is connected to (the box), so it leaves the box.
     */
    public static void disableBoxWifi(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int nwId = getWifiNwId(context);
        if (wm != null && nwId != -1) {
            wm.disableNetwork(nwId);
        }
    }

    /**
     * Blocking: true when the app's server (NAVI_ADDRESS) answers over the current network.
     */
    public static boolean isInternetAccess(Context context) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(WinProperty.getInstance().getParameter("NAVI_ADDRESS"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.getResponseCode();
            return true;
        } catch (Exception e) {
            Log.d(TAG, "no internet access: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Sends the params to the box CGI as a GET query on a worker thread. The callback runs through
     * the handler, or on the worker thread when the handler is null.
     */
    public static void asyncSend(final String cgi, final Handler handler,
            final List<NameValuePair> params, final AsyncCallback callback) {
        sExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                String url = getBoxCGIUrl() + cgi;
                if (params != null && !params.isEmpty()) {
                    url += "?" + URLEncodedUtils.format(params, "UTF-8");
                }
                byte[] data = new NetworkUtils().getDataByGet(WinBase.getApplication(), url);
                final String result = data == null ? null : new String(data);
                if (callback == null) {
                    return;
                }
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                } else {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Logs the phone in to the box again (protocol 11302), e.g. after its number was set.
     */
    public static void asyncToLog() {
        BoxManager.getInstance(WinBase.getApplication()).send11302();
    }
}
