/*
 * Handles a registration reply: on success it logs the new user in locally by saving the mobile
 * number and hashed password from the WinProtocol103 request with the returned token and timeout,
 * and stores any customer array. It then always defers to ProtocalRequestListener for reporting.
 */
package elvonex.net.zenvotro.wincrm.component.usermgr;

import android.content.Context;
import android.util.Log;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONArray;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol103;

public class RegisterRequestListener extends ProtocalRequestListener{
	
	public static final String CUSTOMER = "customer";
	private NaviHelper mNaviHelper;
	private AccountHelper mAccountHelper;

	public RegisterRequestListener(WinProtocolBase protocol,
			UserManager.IRequestListener listener, Context context,
			AccountHelper accounthelper, NaviHelper navihelper) {
		super(protocol, listener, context);
		this.mAccountHelper = accounthelper;
		this.mNaviHelper = navihelper;
	}
	
	@Override
	public void onProtocolResult(int type, Response response,
            String message) {
		// Token and timeout default to empty strings when absent; any parse or cast error is
		// logged and skips the remaining saves.
		if (response != null &&
                response.mError == 0) {
                try{
                    JSONObject jsonResp = new JSONObject(response.mContent);
                    
                    String token = "";
                    if(jsonResp.has("token")){
                    	token = jsonResp.getString("token");
                    }
                    if(jsonResp.has("timestamp")){
                    	jsonResp.getString("timestamp");
                    }
                    String timeOut="";
                    if(jsonResp.has("timeout")){
                    	timeOut = jsonResp.getString("timeout");
                    }
                    // The mobile number, not a separate user name, becomes the account name.
                    String mobile = ((WinProtocol103)mProtocal).getMobile(); 
                    String password = ((WinProtocol103)mProtocal).getHashedPassward();
                    mAccountHelper.removeAccount("anonymous");
                    mAccountHelper.saveAccount(mobile, password, token, timeOut,mNaviHelper.getSyncPeriod());
                    if(jsonResp.has(CUSTOMER)){
                    	JSONArray jsonComstomers = jsonResp.getJSONArray(CUSTOMER);
                    	UserMgrUtils.storeUserInfoDirect(mContext,jsonComstomers.toString());
                    }
                }catch(Exception e){
                	e.printStackTrace();
                    Log.e("Exception", e.toString());
                }
            } 
            // Called on every path, so the listener hears the result even when saving failed.
            super.onProtocolResult(type, response, message);
	}

}
