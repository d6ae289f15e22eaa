/*
 * Sends a GET request carrying a customer id, a station id and a sign-type id as JSON. On reply,
 * it logs the description that ErrorInfoConstants gives for code 0, ERROR_CODE_47601 or
 * ERROR_CODE_47602.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;
import android.util.Log;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.ErrorInfoConstants;

public class WinProtocol476 extends WinProtocolBase
{
    public static final String SIGNTYPEID = "signTypeId";

    public static final String STATIONID = "stationId";

    public static final String CUSTID = "custid";

    private String mCustid;

    private String mStationId;

    private String mSignTypeId;

    public WinProtocol476(Context context, String custid, String stationId, String signtypeId)
    {
        super(context);
        PROTOCOL_ID = 476;
        mCustid = custid;
        mStationId = stationId;
        mSignTypeId = signtypeId;
    }

    @Override
    public void onResult(int reqCode, Response rsp, String actionName)
    {
        // Only these three codes are logged, all at error level, including the success code 0; any
        // other code falls through the switch with no action.
        switch (rsp.mError)
        {
            case 0:
                Log.e(TAG, ErrorInfoConstants.getErrorDesc(rsp.mError, mContext));
                break;
            case ErrorInfoConstants.ERROR_CODE_47601:
            {
                Log.e(TAG, ErrorInfoConstants.getErrorDesc(rsp.mError, mContext));
            }
            break;
            case ErrorInfoConstants.ERROR_CODE_47602:
            {
                Log.e(TAG, ErrorInfoConstants.getErrorDesc(rsp.mError, mContext));
            }
            break;
        }
    }

    @Override
    public String getRequestInfo()
    {
        JSONObject jo = new JSONObject();
        try {
            // A null id makes put drop its key rather than throw, so the body lists only the ids
            // that were given.
            jo.put(CUSTID, mCustid);
            jo.put(STATIONID, mStationId);
            jo.put(SIGNTYPEID, mSignTypeId);
        } catch (Exception e) {

        }
        return jo.toString();
    }

    @Override
    public int getProtocalType() {
        return GET;
    }
}
