/*
 * Handles the reply to login-style protocol requests ahead of the shared reporting in
 * ProtocalRequestListener. On success it saves the account credentials and token under a user name
 * taken from the originating protocol object, then stores user details in a form chosen by the
 * request type; for plain user login it also drops the anonymous account and advances the
 * first-login marker. Whatever happens, including failure or a parsing error, the base handler
 * then runs and tells the listener.
 */
package elvonex.net.zenvotro.wincrm.component.usermgr;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONArray;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol101;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol102;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol133;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;

public class LoginRequestListener extends ProtocalRequestListener {

	private NaviHelper mNaviHelper;
	private AccountHelper mAccountHelper;
	
	public static final String CUSTOMER = "customer";

	public LoginRequestListener(WinProtocolBase protocol,
			UserManager.IRequestListener listener, Context context,
			AccountHelper accounthelper, NaviHelper navihelper) {
		super(protocol, listener, context);
		mAccountHelper = accounthelper;
		mNaviHelper = navihelper;
	}
	
	@Override
	public void onProtocolResult(int type, Response response,
            String message) {
		// A null or failed response skips all saving; the token and timeout fall back to empty
		// strings when the reply omits them.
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
                
                // Each branch casts mProtocal to the protocol class matching type; a mismatch
                // throws, is caught below and skips every later save.
                if(type==ParserConstants.GET_TYPE_102_USER_LOGIN){
                	String user = ((WinProtocol102)mProtocal).getUser(); 
                    String password = ((WinProtocol102)mProtocal).getPassword();
                    mAccountHelper.saveAccount(user, password, token, timeOut,mNaviHelper.getSyncPeriod());
                }else if(type==ParserConstants.GET_TYPE_101_ENTERPRISE_LOGIN){
                	String user = ((WinProtocol101)mProtocal).getUser(); 
                    String password = ((WinProtocol101)mProtocal).getPassword();
                    mAccountHelper.saveAccount(user, password, token, timeOut,mNaviHelper.getSyncPeriod());
                }else if(type==ParserConstants.GET_TYPE_133_MECITY_USER_INFO){
                	UserInfo userInfo = ((WinProtocol133)mProtocal).getUserInfo();
                	// The 133 user name falls back from mobile number to id to card number, each
                	// tried only when the previous one is empty.
                	String user = userInfo.getMobileNum();
                	if(TextUtils.isEmpty(user)){
                		user = userInfo.getId();
                	} 	
                	if(TextUtils.isEmpty(user)){
                		user = userInfo.getCardNo();
                	} 
                    String password = userInfo.getPassword();
                    mAccountHelper.saveAccount(user, password, token, timeOut,mNaviHelper.getSyncPeriod());
                }
                
                if(ParserConstants.GET_TYPE_102_USER_LOGIN==type){
                	//remove anonymous account
                	mAccountHelper.removeAccount("anonymous");
                }
                
                // Type 133 stores both the rebuilt user info JSON and the raw reply, 177 hands the
                // whole reply to saveUser177, and every other type stores only the customer array
                // when present.
                if(ParserConstants.GET_TYPE_133_MECITY_USER_INFO==type){
                	UserInfo userInfo = ((WinProtocol133)mProtocal).getUserInfo();
                	UserMgrUtils.storeUserInfoDirect(mContext,UserInfo.toJSON(userInfo).toString());
                	UserMgrUtils.storeUserDetail133Direct(mContext,response.mContent);
                } else if(ParserConstants.GET_TYPE_177_QUERY_USE_INFO_ALL==type){
                	UserMgrUtils.saveUser177(mContext,jsonResp);
                } else {
                	if(jsonResp.has(CUSTOMER)){
                		JSONArray jsonComstomers = jsonResp.getJSONArray(CUSTOMER);
                		UserMgrUtils.storeUserInfoDirect(mContext,jsonComstomers.toString());
                	}
                	if(ParserConstants.GET_TYPE_102_USER_LOGIN==type){
                		// The marker moves one step per 102 login, NEVER_LOGIN to FIRST_LOGIN and
                		// FIRST_LOGIN to MANY_LOGIN, and stays at MANY_LOGIN after that.
                		if(UserMgrUtils.getUserFirstLogin(mContext)==UserMgrUtils.NEVER_LOGIN){ //first open
                			UserMgrUtils.storeUserFirstLogin(mContext, UserMgrUtils.FIRST_LOGIN);
                		} else if(UserMgrUtils.getUserFirstLogin(mContext)==UserMgrUtils.FIRST_LOGIN){
                			UserMgrUtils.storeUserFirstLogin(mContext, UserMgrUtils.MANY_LOGIN);
                		}
                	}
                }
                
            }catch(Exception e){
            	e.printStackTrace();
                Log.e("Exception", e.toString());
            }
        } 
        // Runs even when parsing failed, so the listener is always notified; the base class also
        // stores results for the types it handles.
        super.onProtocolResult(type, response, message);
	}

}
