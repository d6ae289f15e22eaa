/*
 * Builds request 122, a GET carrying the password, mobile, email and SMS code in a JSON body;
 * onResult leaves the reply unhandled. Unlike the sibling classes, the keys here are userMobile
 * and userEmail. The password passes through the inherited hashString before it is put.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

public class WinProtocol122 extends WinProtocolBase {
    public static final String PWD = "pwd";
    public static final String EMAIL = "userEmail";
    public static final String MOBILE = "userMobile";
    public static final String SMSCODE = "smsCode";
    private String mPassword;
    private String mMobile;
    private String mEmail;
    private String mSmsCode;
    /**
     * Parameter order is SMS code, mobile, email, password. This differs from both the order of
     * the field declarations and the order of the body keys.
     */
    public WinProtocol122(Context context, String smscode, String userMobile, String userMail, String password) {
        super(context);
        PROTOCOL_ID = 122;
        mPassword = password;
        mMobile= userMobile;
        mEmail = userMail;
        mSmsCode = smscode;
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

    @Override
    public void onResult(int arg0, Response arg1, String arg2) {

    }

    @Override
    public String getRequestInfo() {
        JSONObject mData = new JSONObject();
        try {
            // The raw password stays in mPassword; only hashString's return value goes into the
            // body.
            mData.put(PWD, hashString(this.mPassword));
            mData.put(MOBILE,mMobile);
            mData.put(EMAIL,mEmail);
            mData.put(SMSCODE,mSmsCode);
        } catch (Exception ex) {
        }
        return mData.toString();
    }

}
