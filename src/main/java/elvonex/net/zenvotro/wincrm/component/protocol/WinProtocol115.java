/*
 * Builds request 115, a GET carrying the mobile number, SMS code and new password as one JSON
 * object. onResult does nothing with the reply. The three values are fixed at construction and are
 * read only by getRequestInfo.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

/**
 * 找回密码，重设密码
 *
 */
public class WinProtocol115 extends WinProtocolBase{

    public static final String MOBILE = "mobile";

    public static final String SMSCODE = "smsCode";

    public static final String NEW_PWD = "newPwd";
    private String mMobile;
    private String mSmsCode;
    private String mNewPwd;

    public WinProtocol115(Context context , String mobile , String smsCode , String newPwd) {
        super(context);
        PROTOCOL_ID = 115;
        this.mMobile = mobile;
        this.mSmsCode = smsCode;
        this.mNewPwd = newPwd;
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
            // If put throws part-way, the keys already written are still sent and the later ones
            // are missing. A null value leaves its key out rather than sending JSON null.
            mData.put(MOBILE, this.mMobile);
            mData.put(SMSCODE, this.mSmsCode);

            mData.put(NEW_PWD, this.mNewPwd);
        } catch (Exception ex) {
        }
        return mData.toString();
    }
}
