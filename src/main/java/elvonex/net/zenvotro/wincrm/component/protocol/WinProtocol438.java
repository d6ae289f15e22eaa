/*
 * Posts a UserInfoWithChilds as JSON under protocol 438. When a successful reply of this protocol
 * type arrives, the stored object is replaced with one built from the reply content.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfoWithChilds;

public class WinProtocol438 extends WinProtocolBase  {
    
    UserInfoWithChilds mUserInfo = null;
    public WinProtocol438(Context context, UserInfoWithChilds userinfo) {
        super(context);
        PROTOCOL_ID = 438;
        mUserInfo = userinfo;
    }
    
    @Override
    public int getProtocalType() {
        return POST;
    }

    @Override
    public String getRequestInfo() {
        // mUserInfo must be non-null when the request body is built.
        return mUserInfo.toJsonString();
    }
    
    @Override
    public void onResult(int type, Response response, String errorInfo) {
        // Replies of other types, and error replies, leave the sent object in place.
        // getUserInfoWithChilds then returns either the parsed reply or the original input.
        if(type == this.PROTOCOL_ID) {
            if(response.mError == 0) {
                mUserInfo = null;
                mUserInfo = new UserInfoWithChilds(response.mContent);
            }
        }
    }
    
    public UserInfoWithChilds getUserInfoWithChilds() {
        return mUserInfo;
    }
    
}
