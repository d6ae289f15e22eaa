/*
 * Sends the protocol-175 GET request with a custom id. On a matching successful reply, it builds a
 * UserInfoWithChilds from the reply content. getUserInfo returns null until onResult has seen a
 * reply for protocol 175 with error 0.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfoWithChilds;

public class WinProtocol175 extends WinProtocolBase {


    private static final String CUSTOMID = "customid";

    private String mCustomId;

    private UserInfoWithChilds mUserInfoWithChilds;

    public WinProtocol175(Context context, String customid) {
        super(context);
        PROTOCOL_ID = 175;
        mCustomId = customid;
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

    @Override
    public String getRequestInfo() {
        JSONObject object = new JSONObject();

        // A failed put is ignored and the empty object is sent.
        try {
            object.put(CUSTOMID, mCustomId);
        } catch (Exception e) {
            //ignore
        }

        return object.toString();
    }

    @Override
    public void onResult(int protocolType, Response response, String errorMessage) {
        // Both the protocol id and a zero error are required; any other reply leaves the previous
        // value in place.
        if ((protocolType == PROTOCOL_ID) && (response.mError == 0)) {
            mUserInfoWithChilds = new UserInfoWithChilds(response.mContent);
        }
    }

    public UserInfoWithChilds getUserInfo() {
        return mUserInfoWithChilds;
    }
}
