/*
 * Static helpers that persist the user's data as raw strings in the app's private
 * SharedPreferences and hash passwords for local comparison. Every value except order details
 * lives in the file named by STORE_DIRECT_PERSONAL_INFO, each under its own fixed key. Order
 * details go into a second file keyed by order id. Every store uses commit, so the write is
 * finished when the method returns. Every string getter defaults to "", which UserManager treats
 * as nothing stored.
 */
package elvonex.net.zenvotro.wincrm.component.usermgr;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.zenvotro.winbase.log.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;

public class UserMgrUtils {
    private static final String TAG = UserMgrUtils.class.getSimpleName();
    /**
     * Values stored under user_first_login. NEVER_LOGIN doubles as the default when the key is
     * absent.
     */
    public static final int NEVER_LOGIN = 0;
    public static final int FIRST_LOGIN = 1;
    public static final int MANY_LOGIN = 2;

    public static final String ANONYMOUS_USERNAME = "anonymous";
    public static final String ANONYMOUS_PWD = "anonymous_123";
    public static final String STORE_DIRECT_PERSONAL_INFO = "personalInfo";
    /**
     * A separate file keeps entries keyed by arbitrary order ids from colliding with fixed keys
     * such as user_info.
     */
    public static final String STORE_DIRECT_PERSONAL_INFO_ORDERS = STORE_DIRECT_PERSONAL_INFO + "_orders";

    public static void storeUserFirstLogin(Context context, int isfirst) {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        SharedPreferences prefs = context.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, 0);

        // commit writes synchronously; its boolean result is ignored here and in every other store
        // method.
        prefs.edit().putInt("user_first_login", isfirst).commit();
    }

    public static int getUserFirstLogin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, 0);

        return prefs.getInt("user_first_login", NEVER_LOGIN);
    }

    /**
     * UserManager.Logout calls this with "", which is how the user is signed out.
     */
    public static void storeUserInfoDirect(Context context, String userInfoDirect) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, 0);
        LOG.D(TAG, "storeUserInfoDirect, length: " + (userInfoDirect == null ? 0 : userInfoDirect.length()));
        prefs.edit().putString("user_info", userInfoDirect).commit();
    }

    public static String getUserInfoDirect(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, 0);

        return prefs.getString("user_info", "");
    }

    public static void storeAddressesDirect(Context context, String addressDirect) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, 0);

        prefs.edit().putString("user_address", addressDirect).commit();
    }

    public static String getAddressesDirect(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, 0);

        return prefs.getString("user_address", "");
    }

    public static void storeScoreDirect(Context context, String score) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, 0);

        prefs.edit().putString("user_score", score).commit();
    }

    public static String getScoreDirect(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, 0);

        return prefs.getString("user_score", "");
    }

    public static void storeScoreDetailDirect(Context context, String scoreDetailDirect) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, 0);

        prefs.edit().putString("user_score_detail", scoreDetailDirect).commit();
    }

    public static String getScoreDetailDirect(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, 0);

        return prefs.getString("user_score_detail", "");
    }

    public static void storeOrdersDirect(Context context, String ordersDirect) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, 0);

        prefs.edit().putString("user_orders", ordersDirect).commit();
    }

    public static String getOrdersDirect(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, 0);

        return prefs.getString("user_orders", "");
    }

    /**
     * orderId is used directly as the key, so storing the same id again overwrites the previous
     * detail.
     */
    public static void storeOrderDetailDirect(Context context, String orderId, String order) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO_ORDERS, 0);

        prefs.edit().putString(orderId, order).commit();
    }

    public static String getOrderDetailDirect(Context context, String orderId) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO_ORDERS, 0);

        return prefs.getString(orderId, "");
    }

    public static void storeMemberInfoDirect(Context context, String memberInfo) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, 0);

        prefs.edit().putString("member_info", memberInfo).commit();
    }

    public static String getMemberInfoDirect(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, 0);

        return prefs.getString("member_info", "");
    }

    public static void storeParentInfoWithChildDirect(Context context, String userinfowhitchild) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, 0);

        prefs.edit().putString("user_withchild", userinfowhitchild).commit();
    }

    public static String getParentInfoWithChildDirect(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, 0);

        return prefs.getString("user_withchild", "");
    }

    public static void storeUserDetail133Direct(Context context, String userDetail133Direct) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, 0);
        LOG.D(TAG, "storeUserDetail133Direct:" + userDetail133Direct);
        prefs.edit().putString("user_detail_133", userDetail133Direct).commit();
    }

    public static String getUserDetail133Direct(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, 0);

        return prefs.getString("user_detail_133", "");
    }

    /**
     * Returns the MD5 digest as lowercase hex, two characters per byte, so the result is 32
     * characters long. The input bytes use the platform default charset. If MD5 is unavailable,
     * the result stays "". A null orignalPwd is not handled.
     */
    public static String hashPwd(String orignalPwd) {
        String str = "";
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(orignalPwd.getBytes());
            byte[] digest = md.digest();
            StringBuffer buf = new StringBuffer("");
            int value = 0;
            for (int offset = 0; offset < digest.length; offset++) {
                // Java bytes are signed, so negatives are shifted into 0..255. For example, -16 +
                // 256 = 240, which prints as "f0".
                value = digest[offset];
                if (value < 0)
                    value += 256;
                // Integer.toHexString drops leading zeros, so values below 16 get a leading "0".
                // For example, 5 becomes "05", keeping every byte two characters wide.
                if (value < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(value));
            }
            str = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Does nothing unless the response contains an account object. Each of the six fields is
     * required, because getString throws JSONException when one is missing. Since storing is the
     * last step, a missing field leaves the previously stored user untouched. On success the
     * stored string makes UserManager.isLogin return true.
     */
    public static void saveUser177(Context context, JSONObject jsonResp) throws JSONException {
        if (jsonResp.has("account")) {
            UserInfo userInfo = new UserInfo();
            JSONObject json = jsonResp.getJSONObject("account");
            userInfo.setMobileNum(json.getString("phone"));
            userInfo.setId(json.getString("uid"));
            userInfo.setNickName(json.getString("name"));
            userInfo.setEmail(json.getString("email"));
            userInfo.setGender(json.getString("gender"));
            userInfo.setTitle(json.getString("title"));
            UserMgrUtils.storeUserInfoDirect(context, UserInfo.toJSON(userInfo).toString());
        }
    }

}
