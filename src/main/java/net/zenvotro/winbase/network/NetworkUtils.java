/*
 * Sends HTTP GET and POST requests and downloads files over HttpURLConnection, each with the
 * connect and read timeouts set by open(). readBody reads a response fully into memory and accepts
 * only status 200. The request methods catch every exception, log it and return null or false, and
 * they disconnect the connection in finally. The static checks read the active network from
 * ConnectivityManager.
 */
package net.zenvotro.winbase.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 收发与网络状态
 */
public class NetworkUtils {

    private static final String TAG = NetworkUtils.class.getSimpleName();

    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /** GET, 返回应答体; 失败返回 null */
    public byte[] getDataByGet(Context context, String url) {
        HttpURLConnection conn = null;
        try {
            // No request method is set, so HttpURLConnection sends a GET by default.
            conn = open(url);
            return readBody(conn);
        } catch (Exception e) {
            Log.e(TAG, "get failed: " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** POST data, 返回应答体; 失败返回 null */
    public byte[] sendDataByPost(Context context, String url, byte[] data) {
        return sendDataByPost(context, url, data, null);
    }

    /** POST data, filePath 不为 null 时其文件内容接在 data 后发送 */
    public byte[] sendDataByPost(Context context, String url, byte[] data, String filePath) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            // getOutputStream is allowed only after setDoOutput(true).
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream os = conn.getOutputStream();
            // data is written first and the file, if any, follows directly with no separator, so
            // the server sees one concatenated body. A null data throws here, and the method then
            // returns null.
            os.write(data);
            if (filePath != null) {
                InputStream in = new FileInputStream(filePath);
                try {
                    copy(in, os);
                } finally {
                    in.close();
                }
            }
            // Closing the stream finishes the body before readBody asks for the response code.
            os.close();
            return readBody(conn);
        } catch (Exception e) {
            Log.e(TAG, "post failed: " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** 下载 url 到文件 dst */
    public static boolean download(String url, String dst) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            // Any status other than 200 returns false before the file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            File file = new File(dst);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            // An existing file at dst is overwritten.
            OutputStream out = new FileOutputStream(file);
            try {
                copy(in, out);
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "download failed: " + url, e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWIFIConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // Only the active network is checked, so a connected Wi-Fi that is not the active network
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMOBILEConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give null, and the checks treat null as not
        // connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }

    /** 只收 200 的应答体 */
    private static byte[] readBody(HttpURLConnection conn) throws IOException {
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            // A non-200 response gives null, the same result callers get for an exception.
            return null;
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        copy(in, bos);
        in.close();
        return bos.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        // Reads until read returns -1 at end of stream, using an 8 KB buffer.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
    }
}
