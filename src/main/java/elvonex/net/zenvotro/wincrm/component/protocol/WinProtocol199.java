/*
 * Builds the protocol-199 GET request carrying a password, a customer id and an address id under
 * the keys pwd, customerId and addressId; the reply is not read here.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

public class WinProtocol199 extends WinProtocolBase {

	public static final String ADDRESSID = "addressId";
	public static final String PWD = "pwd";
	public static final String CUSTOMERID = "customerId";
	
	private String mAddressId;
	private String mPassword;
	private String mCustomId;

	/**
	 * Arguments are positional strings in the order customer id, password, address id. Swapping
	 * them still compiles but sends the values under the wrong keys.
	 */
	public WinProtocol199(Context context, String customid, String password, String addressid){
		super(context);
		PROTOCOL_ID = 199;
		
		mPassword = password;
		mCustomId = customid;
		mAddressId = addressid;
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try{
			obj.put(PWD, mPassword);
			obj.put(CUSTOMERID, mCustomId);
			obj.put(ADDRESSID, mAddressId);
		}catch(Exception e){}
		
		// Exceptions from put are swallowed, so the returned text may lack the later keys.
		return obj.toString();
	}

	@Override
	public void onResult(int protocolType, Response response, String errorMessage) {
		
	}

	@Override
	public int getProtocalType() {
		return GET;
	}

}
