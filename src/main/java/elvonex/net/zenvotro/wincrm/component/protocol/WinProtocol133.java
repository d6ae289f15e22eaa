/*
 * Builds request 133 from a UserInfo object. The constructor obtains it through
 * UserInfo.getInstance and writes the mobile, password and brand code into it. getRequestInfo
 * reads those three back at request time and adds the current time. Because the values are read
 * from mUser rather than copied into fields, changes made to that object after construction, for
 * instance through getUserInfo, alter the body that is sent.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;

public class WinProtocol133 extends WinProtocolBase {
    public static final String MOBILE = "mobile";
    public static final String PASSWORD = "password";
    public static final String BRANDCODE = "brandCode";
    public static final String TIME = "time";
    private UserInfo mUser;

    public WinProtocol133(Context context , String mobile,String password,String brandCode) {
        super(context);
        PROTOCOL_ID = 133;
        // mContext is the base-class field set by super(context), so this call must come after
        // super. null is passed as the second argument.
        mUser = UserInfo.getInstance(mContext, null);
        mUser.setMobileNum(mobile);
        mUser.setPassword(password);
        mUser.setBrandCode(brandCode);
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
            mData.put(MOBILE, this.mUser.getMobileNum());
            mData.put(PASSWORD,  this.mUser.getPassword());
            mData.put(BRANDCODE, this.mUser.getBrandCode());
            // The time is computed fresh on every call, as epoch milliseconds in a string.
            mData.put(TIME, String.valueOf(System.currentTimeMillis()));
        } catch (Exception ex) {
        }
        return mData.toString();
    }


    public UserInfo getUserInfo() {
        return mUser;
    }


}
