/*
 * Base callback for user protocol requests: it persists what certain successful replies carry,
 * then reports the response with an error description from ErrorInfoConstants to a
 * UserManager.IRequestListener. Subclasses do their own saving first and then call
 * onProtocolResult here, which also runs saveReuestResult.
 */
package elvonex.net.zenvotro.wincrm.component.usermgr;

import android.content.Context;

import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONArray;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol107;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.ErrorInfoConstants;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;

public class ProtocalRequestListener implements WinProtocolBase.onResultCallback{
    public static final String CUSTOMER = "customer";

    private UserManager.IRequestListener mListener;
    protected WinProtocolBase mProtocal;
    protected UserManager mUsrMgr;
    protected Context mContext;
    public ProtocalRequestListener(WinProtocolBase protocal, UserManager.IRequestListener listener, Context context){
        this.mProtocal = protocal;
        this.mListener = listener;
        // Only the application context is held, so the listener does not keep the calling
        // component alive.
        this.mContext = context.getApplicationContext();
        this.mUsrMgr = UserManager.getUserManager(mContext);

    }
    
    public void saveReuestResult(int protocolId, Response response){
    	if(response == null || response.mError != 0){
    		return;
    	}
    	// Types 104 and 412 store the customer array when present and drop JSON errors silently;
    	// types other than these and 107 store nothing.
    	switch(protocolId){
    	case ParserConstants.GET_TYPE_104_QUERY_USER_INFO:
    	case ParserConstants.POST_TYPE_412_UPDATE_USER_INFO:
    		try{
                JSONObject jsonResp = new JSONObject(response.mContent);
                if(jsonResp.has(CUSTOMER)){
                	JSONArray jsonComstomers = jsonResp.getJSONArray(CUSTOMER);
                	UserMgrUtils.storeUserInfoDirect(mContext,jsonComstomers.toString());
                }
    		} catch (Exception e) {
            }
    		break;
    	case ParserConstants.GET_TYPE_107_MODIFIY_USER_PWD:
    		// Type 107 writes the hashed new password into the UserManager's user info and
    		// persists it only when that info has an id; the cast needs mProtocal to be a
    		// WinProtocol107.
    		UserInfo info = this.mUsrMgr.getUserInfo();
    		info.setPassword(((WinProtocol107) mProtocal).getHashedNewPassword());
    		//store userinfo into shareprefrence if userid is not null
    		if(info.getId()!=null){
    			UserMgrUtils.storeUserInfoDirect(mContext,UserInfo.toJSON(info).toString());
    		}
    		break;
    	default:
    		break;
    	}
    }
    
    public int getProtocalId(){
    	 return mProtocal.getProtocolID();
    }
    
    @Override
    public void onProtocolResult(int type, Response response, String message) {
    	// Storage runs before the listener is told, so the listener sees the saved state. The
    	// result passed on is always null. A missing response is passed on as one with mError 1.
    	if (response == null) {
    		response = new Response(null);
    		response.mError = 1;
    	}
    	saveReuestResult(type, response);
        String errorDesc = null;
        Object result = null;
        // The description is looked up from mError, including the 1 given to a missing response.
        errorDesc = ErrorInfoConstants.getErrorDesc(
                response.mError, mContext);
        if (null != mListener) {
            mListener.onUserRequestResult(response, errorDesc, result);
        }
    }
    
    /**
     * After this, results are still saved but no one is notified.
     */
    public void removeListener() {
        this.mListener = null;
    }
  
}
