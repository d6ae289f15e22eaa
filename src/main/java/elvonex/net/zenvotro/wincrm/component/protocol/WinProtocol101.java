package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

/**
 * Login request 101 that sends user, password, login type and the current system time as a JSON
 * GET. For login type 2, the device IMEI takes the place of both the supplied user and password.
 */
public class WinProtocol101 extends WinProtocolBase {

    public static final String USER = "user";
    public static final String PWD = "pwd";
    public static final String LIGINTYPE = "logintype";
    public static final String TIME = "time";

    private String mPassword;
    private String mUser;
    private int mLoginType;

    public WinProtocol101(Context context, String pwd, String user,int logintype) {
        super(context);
        PROTOCOL_ID = 101;
        mLoginType = logintype;
        // With logintype 2, the pwd and user arguments are discarded, and getUser and getPassword
        // return the IMEI.
        if(logintype==2) {
            // log in with the device IMEI as user and password
            mPassword = getIMEI();
            mUser = getIMEI();
        }
        else {
            mPassword = pwd;
            mUser = user;
        }

    }

    @Override
    public String getRequestInfo() {

        JSONObject obj = new JSONObject();

        try {
            // The password is put unchanged, without the inherited hashString.
            obj.put(PWD, mPassword);

            obj.put(USER, mUser);

            // Sent as a string, so login type 2 goes out as "2", not as a number.
            obj.put(LIGINTYPE, String.valueOf(mLoginType));

            // The time is read at serialization time, so each getRequestInfo call carries a fresh
            // value.
            obj.put(TIME, getSystemTime());
        } catch (Exception e) {
        }

        return obj.toString();
    }

    @Override
    public void onResult(int resultId, Response response, String responseString) {

    }

    public String getUser() {
        return mUser;
    }

    public String getPassword() {
        return mPassword;
    }

    @Override
    public int getProtocalType() {
        return GET;
    }
}
