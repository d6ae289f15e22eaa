/*
 * Builds request 120, a GET whose JSON body holds six user fields: password, customer id, mobile,
 * email, username and member number. All six come from the constructor and are sent together on
 * every request. A null argument leaves that key out of the body rather than sending null.
 * onResult ignores the reply.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

/**
 * 更新用户接口
 *
 */
public class WinProtocol120 extends WinProtocolBase{

    /**
     * 密码
     */
    public static final String PWD = "pwd";

    /**
     * 用户id
     */
    public static final String CUSTOMERID = "customerId";

    /**
     * 用户手机号
     */
    public static final String MOBILE = "mobile";

    /**
     * 用户邮件
     */
    public static final String EMAIL = "email";

    /**
     * 用户名
     */
    public static final String USERNAME = "username";

    /**
     * 会员编号
     */
    public static final String MEMBERNUMBER = "memberNo";
    private String mPassword;
    private String mCustomId;
    private String mMobile;
    private String mEmail;
    private String mUserName;
    private String mMemberNo;

    /**
     * Arguments arrive as password, customer id, mobile, email, username, member number. These are
     * six adjacent Strings, so swapping two of them compiles without warning and sends values
     * under the wrong keys.
     */
    public WinProtocol120(Context context , String password, String customId, String mobile, String email, String username, String memberNo) {
        super(context);
        PROTOCOL_ID = 120;
        this.mPassword = password;
        this.mCustomId = customId;
        this.mMobile = mobile;
        this.mEmail = email;
        this.mUserName = username;
        this.mMemberNo = memberNo;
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
            mData.put(PWD, this.mPassword);
            mData.put(CUSTOMERID, this.mCustomId);
            mData.put(MOBILE, this.mMobile);
            mData.put(EMAIL, this.mEmail);
            mData.put(USERNAME, this.mUserName);
            // The constant is named MEMBERNUMBER, but the key written is "memberNo".
            mData.put(MEMBERNUMBER, this.mMemberNo);
        } catch (Exception ex) {
        }
        return mData.toString();
    }
}
