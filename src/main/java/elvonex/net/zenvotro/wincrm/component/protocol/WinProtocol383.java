/*
 * Requests one page of calendars for a user and calendar type (protocol 383) and keeps the reply
 * parsed as Calendars for getCalendars.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.Calendars;

public class WinProtocol383 extends WinProtocolBase {

    public static final String USR = "usr";
    public static final String CTYPE = "ctype";
    public static final String PAGE = "page";

    private String mUser;
    private String mCtype;
    private String mPage;
    private Calendars mCalendars;

    public WinProtocol383(Context context, String user, String ctype, int page) {
        super(context);
        PROTOCOL_ID = 383;
        mUser = user;
        mCtype = ctype;
        // The page is stored as a string because the body sends all three values as strings; page
        // 3 is sent as "3".
        mPage = String.valueOf(page);
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put(CTYPE, mCtype);
            json.put(USR, mUser);
            json.put(PAGE, mPage);
        } catch (Exception e) {
        }
        return json.toString();
    }

    @Override
    public void onResult(int type, Response response, String tag) {
        // mCalendars is replaced only on a zero retcode. Otherwise getCalendars returns the
        // earlier value, or null if no request has succeeded.
        if (response.mError == 0) {
            mCalendars = new Calendars(response.mContent);
        }
    }

    public Calendars getCalendars() {
        return mCalendars;
    }


    @Override
    public int getProtocalType() {
        return GET;
    }
}
