/*
 * Loads the detail of one calendar entry by id and owner (protocol 382) and keeps it as a
 * CalendarItemDetail built from the raw reply text.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.CalendarItemDetail;

public class WinProtocol382 extends WinProtocolBase {

    public static final String ID = "id";
    public static final String OWNER = "owner";

    private String mId;
    private String mOwner;
    private CalendarItemDetail mDetail;

    public WinProtocol382(Context context, String id, String owner) {
        super(context);
        PROTOCOL_ID = 382;
        mId = id;
        mOwner = owner;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            // Produces {"id":...,"owner":...}; a failure while building is swallowed.
            json.put(ID, mId);
            json.put(OWNER, mOwner);
        } catch (Exception e) {
        }
        return json.toString();
    }

    @Override
    public void onResult(int type, Response response, String tag) {
        // Only a zero retcode replaces mDetail. On any error it keeps its earlier value, which is
        // null before the first success.
        if (response.mError == 0) {
            mDetail = new CalendarItemDetail(response.mContent);
        }
    }

    /**
     * Null until onResult has seen a successful reply.
     */
    public CalendarItemDetail getCalendarItemDetail() {
        return mDetail;
    }

    @Override
    public int getProtocalType() {
        return GET;
    }
}
