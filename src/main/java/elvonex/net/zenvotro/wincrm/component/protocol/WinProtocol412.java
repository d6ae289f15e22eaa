/*
 * Posts a customer JSON array under protocol 412, wrapped as {"customer": [...]}. The reply is
 * ignored.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONArray;
import org.json.JSONObject;

public class WinProtocol412 extends WinProtocolBase {
	private JSONArray mCustom;
	public static final String CUSTOMER = "customer";

	public WinProtocol412(Context context, JSONArray customer) {
		super(context);
		PROTOCOL_ID = 412;
		mCustom = customer;
	}

	@Override
	public String getRequestInfo() {
	    JSONObject obj = new JSONObject();
	    try {
	        // The array is embedded as given. With org.json, putting a null value drops the key,
	        // so a null array produces "{}".
	        obj.put(CUSTOMER, mCustom);
	    } catch (Exception e) {
	    }
	    return obj.toString();
	}

	@Override
	public void onResult(int type, Response response, String errorInfo) {
	}

	@Override
	public int getProtocalType() {
		return POST;
	}
}
