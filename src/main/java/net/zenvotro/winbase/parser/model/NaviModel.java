/*
 * Holds navigation settings that a server returns as JSON: id, URL, platform, version, the login,
 * message, query and upload strings, timeouts, salt and related flags. instance fills fields from
 * the keys that are present and leaves the defaults for the rest. toString prints the fields one
 * per line. A parse failure is printed and stops reading, so fields after the failing key keep
 * their previous values.
 */
package net.zenvotro.winbase.parser.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Function: 导航管理器对应的实体类
 */

public class NaviModel {

    public static final String SID = "_id";
    public static final String SURL = "url";
    public static final String SPLATFORM = "platform";
    public static final String SVERSION = "ver";
    public static final String SLOGIN = "login";
    public static final String SMESSAGE = "message";
    public static final String SQUERY = "query";
    public static final String SUPLOAD = "upload";
    public static final String SLONG_TIME_OUT = "longtimeout";
    public static final String SSHORT_TIME_OUT = "shorttimeout";
    public static final String SENCODE = "encode";
    public static final String SSALT = "salt";
    public static final String SSYNC = "sync";
    public static final String SMSR = "smsr";
    public static final String SNSMSR = "nsmsr";
    public static final String SLOGINTYPE = "logintype";
    public static final String SSUBURLS = "suburls";
    public static final String SDISTFAC = "distfac";
    public static final String SDVER = "dver";

    public String mUrl;
    public String mId;
    public String mPlatform;
    public String mVer;
    public String mLogin;
    public String mMessage;
    public String mQuery;
    public String mUpload;
    /**
     * With no longtimeout key, the long timeout stays at Long.MAX_VALUE written as a decimal
     * string, "9223372036854775807". The short timeout likewise defaults to "3600".
     */
    public String mLongTimeout = String.valueOf(Long.MAX_VALUE);
    public String mShortTimeout = "3600";
    public String mEncode;
    public String mSalt;
    public String mSync;
    public String mSmsr;
    public String mNsmsr;
    public String mLoginType = "1";
    public String mSubUrls = null;
    public String mDistFac;
    /**
     * A value of -1 means no dver was parsed; it stays -1 when the key is absent or empty.
     */
    public long mDver = -1;

    /**
     * Lists every field except mId and mUrl as one "name: value" line each, with null fields
     * printed as "null".
     */
    @Override
    public String toString() {
        return "platform: " + mPlatform + "\n" + "ver: " + mVer + "\n" + "login: " + mLogin + "\n" + "message: "
                + mMessage + "\n" + "query: " + mQuery + "\n" + "upload: " + mUpload + "\n" + "longtimeout: "
                + mLongTimeout + "\n" + "shorttimeout: " + mShortTimeout + "\n" + "encode: " + mEncode + "\n"
                + "salt: " + mSalt + "\n" + "sync: " + mSync + "\n" + "smsr: " + mSmsr + "\n" + "logintype: "
                + mLoginType + "\n" + "suburls: " + mSubUrls + "\n" + "distfac: " + mDistFac + "\n" + "dver: " + mDver
                + "\n" + "nsmsr: " + mNsmsr + "\n";
    }

    /**
     * No field is reset first, so calling this again on a second reply keeps the earlier values
     * for keys the second reply lacks. Null input changes nothing.
     */
    public void instance(String rs) {
        if (rs != null) {
            try {
                JSONObject json = new JSONObject(rs);

                if (json.has(SID)) {
                    mId = json.getString(SID);
                }

                if (json.has(SURL)) {
                    mUrl = json.getString(SURL);
                }

                if (json.has(SPLATFORM)) {
                    mPlatform = json.getString(SPLATFORM);
                }

                if (json.has(SVERSION)) {
                    mVer = json.getString(SVERSION);
                }

                if (json.has(SLOGIN)) {
                    mLogin = json.getString(SLOGIN);
                }

                if (json.has(SMESSAGE)) {
                    mMessage = json.getString(SMESSAGE);
                }

                if (json.has(SQUERY)) {
                    mQuery = json.getString(SQUERY);
                }

                if (json.has(SUPLOAD)) {
                    mUpload = json.getString(SUPLOAD);
                }

                if (json.has(SLONG_TIME_OUT)) {
                    mLongTimeout = json.getString(SLONG_TIME_OUT);
                }

                if (json.has(SSHORT_TIME_OUT)) {
                    mShortTimeout = json.getString(SSHORT_TIME_OUT);
                }

                if (json.has(SENCODE)) {
                    mEncode = json.getString(SENCODE);
                }

                if (json.has(SSALT)) {
                    mSalt = json.getString(SSALT);
                }

                if (json.has(SSYNC)) {
                    mSync = json.getString(SSYNC);
                }

                if (json.has(SMSR)) {
                    // smsr, logintype, suburls and distfac are trimmed, so " 2 " becomes "2". The
                    // other strings, nsmsr included, are kept as sent.
                    mSmsr = json.getString(SMSR).trim();
                }

                if (json.has(SLOGINTYPE)) {
                    mLoginType = json.getString(SLOGINTYPE).trim();
                }

                if (json.has(SSUBURLS)) {
                    mSubUrls = json.getString(SSUBURLS).trim();
                }

                if (json.has(SDISTFAC)) {
                    mDistFac = json.getString(SDISTFAC).trim();
                }

                if (json.has(SDVER)) {
                    String dver = json.getString(SDVER);

                    // An empty dver string keeps -1 instead of reaching the number parse.
                    if (!TextUtils.isEmpty(dver)) {
                        // The text is parsed as an int and widened to long, so "12" gives 12. A
                        // value above 2147483647 or non-numeric text throws NumberFormatException,
                        // which is caught below, and nsmsr is then left unread.
                        mDver = Integer.valueOf(dver);
                    }
                }

                if (json.has(SNSMSR)) {
                    mNsmsr = json.getString(SNSMSR);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
