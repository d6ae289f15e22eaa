/*
 * Asks the server for the quantity of one product under protocol 391. It sends {"productId": ...}
 * through getInfo to the query URL, and onResult stores the reply's "quantity" value for
 * getProductQuantity.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONException;
import org.json.JSONObject;

public class WinProtocol391 extends WinProtocolBase {

	private String productId;
	private String PRODUCTID ="productId";
	private String QUANTITY="quantity";
	private int mProductQiantity;
	public WinProtocol391(Context context,String productid) {
		super(context);
		PROTOCOL_ID = 391;
		productId = productid;
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			// If put throws, the exception is swallowed and an empty object "{}" is sent.
			obj.put(PRODUCTID, productId);
		} catch (Exception e) {
		}
		LOG.D(TAG, obj.toString());
		return obj.toString();
	}

	@Override
	public void onResult(int type, Response response, String errorInfo) {
		if(response.mError == 0){
			// parse the JSON response to get mProductQiantity
			try {
				JSONObject jsonResp = new JSONObject(response.mContent);
		        // When the key is absent, mProductQiantity keeps its previous value, which is 0 on
		        // a new instance.
		        if (jsonResp.has(QUANTITY)) {
		        	mProductQiantity =  jsonResp.getInt(QUANTITY);
		        }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    
	@Override 
	public void sendRequest() { 
		// This overrides the base send so the body goes to the query URL through
		// mParserManager.getInfo.
		mParserManager.getInfo(mReqCode, PROTOCOL_ID, mNaviHelper.getQueryUrl(), getRequestInfo(), true);
	}

	/**
	 * Returns 0 until a successful reply that contains "quantity" has been handled.
	 */
	public int getProductQuantity(){
		return mProductQiantity;
	}

	@Override
	public int getProtocalType() {
		return GET;
	}

	
}
