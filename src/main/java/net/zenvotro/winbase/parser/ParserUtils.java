/*
 * Builds the JSON request bodies and converts text to and from the wire form used by the rest of
 * the parser. Outgoing text goes to UTF-8 bytes, then ZipUtils.zip, then CryptoUtils.encrypt, and
 * optionally to a URL-encoded Base64 string. The decrypt methods run the same steps backwards, so
 * each encrypt method pairs with the decrypt method that makes the same Base64 choice and uses the
 * same key. Keys come from getNaviKey, which is fixed, or from getInfoKey, which depends on a
 * caller-supplied salt. setPublicInfo adds device, app and locale fields, plus stored per-type
 * parameters, to any request body.
 */
package net.zenvotro.winbase.parser;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Locale;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.mobileinfo.HardwareInfo;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.Base64Utils;
import net.zenvotro.winbase.utils.CryptoUtils;
import net.zenvotro.winbase.utils.ZipUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserUtils {

    private static final String TAG = ParserUtils.class.getSimpleName();

    /**
     * Reverses encryptWithBase64. The input bytes are read as UTF-8 text, URL-decoded and
     * Base64-decoded, decrypted with sKey, unzipped and read back as UTF-8. Returns null if
     * decoding or decryption fails.
     */
    public static String decryptWithBase64(byte[] cyperText, byte[] sKey) {

        byte[] decodeText = null;

        try {
            decodeText = Base64Utils.decodeToBytesWithURLDecode(new String(cyperText, "UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "failed to get the decode base64 for info", e);
            return null;
        }

        String zipText = null;

        byte[] plainText = CryptoUtils.decrypt(decodeText, sKey);

        // A null from decrypt is logged and null is returned without trying to unzip.
        if (null == plainText) {
            zipText = null;
            Log.e(TAG, "failed to decrypt the file.");
        } else {
            plainText = ZipUtils.unzip(plainText);
            zipText = null;
            try {
                zipText = new String(plainText, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "failed to get the decrypt info", e);
            }
        }

        return zipText;
    }

    /**
     * Same as decryptWithBase64, but the input is raw ciphertext, so there is no text or Base64
     * step. Response uses this for its binary content and file sections.
     */
    public static String decryptWithoutBase64(byte[] cyperText, byte[] sKey) {

        byte[] plainText = CryptoUtils.decrypt(cyperText, sKey);
        String zipText = null;

        if (null == plainText) {
            Log.e(TAG, "failed to decrypt the file.");
        } else {
            plainText = ZipUtils.unzip(plainText);
            zipText = null;
            try {
                zipText = new String(plainText, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "failed to get the decrypt info", e);
            }
        }

        return zipText;
    }

    /**
     * Compresses before encrypting, then makes the ciphertext text-safe with URL-encoded Base64.
     * Returns null if the text cannot be turned into UTF-8 bytes or if encoding fails.
     */
    public static String encryptWithBase64(String plainText, byte[] sKey) {

        byte[] zipText = null;
        try {
            zipText = plainText.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "failed to get the encrypted info", e);
            return null;
        }
        zipText = ZipUtils.zip(zipText);

        byte[] cyperText = CryptoUtils.encrypt(zipText, sKey);

        String encodeText = null;
        try {
            encodeText = Base64Utils.encodeToStringWithURLEncode(cyperText);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "failed to encode the base64 info", e);
        }

        return encodeText;
    }

    /**
     * Same pipeline without the Base64 step. The result is raw ciphertext meant for
     * decryptWithoutBase64 with the same key.
     */
    public static byte[] encryptWithoutBase64(String plainText, byte[] sKey) {

        byte[] zipText = null;
        try {
            zipText = plainText.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "failed to get the encrypted info", e);
            return null;
        }
        zipText = ZipUtils.zip(zipText);

        byte[] cyperText = CryptoUtils.encrypt(zipText, sKey);

        return cyperText;
    }

    /**
     * Fixed key: the MD5 helper is applied to two constant strings, and the results are joined
     * with mergeBytes in that order. Changing either string or the order means data made with the
     * old key no longer decrypts in Response.doParseringNavi.
     */
    public static byte[] getNaviKey() {

        byte[] siteAddBytes = null;
        byte[] siteNameBytes = null;
        try {
            siteAddBytes = CryptoUtils.MD5("1 Example Road, Example District, Example City".getBytes("UTF-8"));
            siteNameBytes = CryptoUtils.MD5("http://www.vendor.example".getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "failed to get the navigation key", e);
            return null;
        }

        byte[] sKey = CryptoUtils.mergeBytes(siteAddBytes, siteNameBytes);

        return sKey;
    }

    /**
     * Like getNaviKey, but the second half comes from the salt, so the key changes whenever the
     * salt does. Response passes the NaviHelper salt. A null salt throws NullPointerException,
     * which is not caught here.
     */
    public static byte[] getInfoKey(String salt) {

        byte[] siteAddBytes = null;
        byte[] secretBytes = null;
        try {
            siteAddBytes = CryptoUtils.MD5("1 Example Road, Example District, Example City".getBytes("UTF-8"));
            secretBytes = CryptoUtils.MD5(salt.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "failed to get the info key", e);
            return null;
        }

        byte[] sKey = CryptoUtils.mergeBytes(siteAddBytes, secretBytes);

        return sKey;
    }

    /**
     * Returns {"time": time} when time is non-empty, otherwise "{}".
     */
    public static String getStategyInfo(String time) {
        JSONObject json = new JSONObject();
        if (!TextUtils.isEmpty(time)) {
            try {
                json.put("time", time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    public static String getEmptyInfo() {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    /**
     * The screen field is height then width; for example, height 1920 and width 1080 give
     * "1920*1080". pageSize is only added together with a non-empty page. Any exception, including
     * one from HardwareInfo, is logged, and the JSON built so far is returned.
     */
    public static String getDownloadInfo(String category, String dver, String page, String pageSize) {

        JSONObject json = new JSONObject();

        try {

            HardwareInfo hardwareInfo = new HardwareInfo(WinBase.getApplication());

            json.put("category", category);
            json.put("dver", dver);
            json.put("screen", hardwareInfo.getScreenHeigth() + "*" + hardwareInfo.getScreenWidth());

            if (! TextUtils.isEmpty(page)) {
                json.put("page", page);
                json.put("pageSize", pageSize);
            }

        } catch (Exception e) {
            Log.e(TAG, "failed to generate login info", e);
        }

        return json.toString();
    }

    /**
     * Merges common fields into the caller's JSON body, starting from "{}" when info is null. On
     * any failure, such as invalid info JSON, a failed package lookup or invalid stored
     * parameters, the unmerged info is returned instead.
     */
    public static String setPublicInfo(Context context, int type, String info, String token) {

        String result;

        try {
            if (null == info) {
                info = new JSONObject().toString();
            }
            JSONObject js = new JSONObject(info);

            if (null != token) {

                js.put("token", token);
            }

            js.put("grp", WinBase.getGroupString());
            js.put("ver", context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES).versionName);
            js.put("platform", WinBase.getPlatformString());
            // getDeviceId can throw SecurityException without the phone permission. It is caught
            // on its own so the remaining fields are still added.
            try {
                js.put("imei", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
            } catch (SecurityException e) {
                Log.e(TAG, "failed to get the device id", e);
            }
            js.put("src", WinBase.getSrcString());
            js.put("wifi", WinBase.getWifiMac());


            // Only the language "zh" maps to zh_CN; every other language maps to en_US.
            if (Locale.getDefault().getLanguage().equals("zh")) {
                js.put("lang", "zh_CN");
            }
            else {
                js.put("lang", "en_US");
            }

            // Stored parameters are keyed by type; for example, type 3 reads
            // "3_protocol_parameter". They are applied last, so a stored key replaces any field of
            // the same name set above.
            String paramters = WinBaseShared.getShared(context, type + "_protocol_parameter");
            if (! TextUtils.isEmpty(paramters)) {
                JSONObject json = new JSONObject(paramters);
                Iterator<?> keys = json.keys();
                while (keys.hasNext()) {

                    String key = (String)keys.next();
                    js.put(key, json.get(key));
                }
            }

            result = js.toString();
        }
        catch (Exception e) {

            e.printStackTrace();
            result = info;
        }

        return result;
    }
}
