/*
 * Builds the protocol-159 GET request, a JSON object holding the IMEI and location strings passed
 * to the constructor; the reply is not read here.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

public class WinProtocol159 extends WinProtocolBase {

	public static final String IMEI = "imei";	
	public static final String POI = "poi";
	
	private String mImei;
	private String mPoi;

	public WinProtocol159(Context context, String imei, String poi){
		super(context);
		mImei = imei;
		mPoi = poi;
		PROTOCOL_ID = 159;
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try{
			obj.put(IMEI, mImei);
			obj.put(POI, mPoi);
		}catch(Exception e){}
		
		// Any exception from put is swallowed, so the returned text holds only the keys added
		// before it.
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
