/*
 * Posts productId, customerId, campaignId, a VIP flag, mobile, address and zip code as one flat
 * JSON object under protocol 417. It sends this through postInfo to the upload URL rather than the
 * query URL. The reply is only logged.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

public class WinProtocol417 extends WinProtocolBase {

	private String productId;
	private String PRODUCTID ="productId";
	private String customerId;
	private String CUSTOMERID ="customerId";
	private String campaignId;
	private String CAMPAIGNID ="campaignId";
	/**
	 * The flag is sent as the string "false" or "true", not a JSON boolean. The constructor
	 * switches it to "true" when isvip is set.
	 */
	private String isVIP = "false";
	private String ISVIP = "isVIP";
	private String mobile;
	private String MOBILE = "mobile";
	private String address;
	private String ADDRESS = "address";
	private String zipCode;
	private String ZIPCODE = "zipcode";

	public WinProtocol417(Context context,String productid , String customerid ,String campaignid
			, boolean isvip, String mobile, String address, String zipcode) {
		super(context);
		PROTOCOL_ID = 417;
		productId = productid;
		customerId = customerid;
		campaignId = campaignid;
		if (isvip) {
			isVIP = "true";
		}
		this.mobile = mobile;
		this.address = address;
		this.zipCode = zipcode;
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			// With org.json, a null value removes the key, so null constructor arguments are
			// simply missing from the body. Any exception is swallowed.
			obj.put(PRODUCTID, productId);
			obj.put(CUSTOMERID, customerId);
			obj.put(CAMPAIGNID, campaignId);
			obj.put(ISVIP, isVIP);
			obj.put(MOBILE, mobile);
			obj.put(ADDRESS, address);
			obj.put(ZIPCODE, zipCode);
		} catch (Exception e) {
		}
		LOG.D(TAG, obj.toString());
		return obj.toString();
	}

	@Override
	public void onResult(int type, Response response, String errorInfo) {
		LOG.D(TAG, "result code for 417 request is: " + response.mError);
		if (response.mError == 0) {

		}
	}

	@Override 
	public void sendRequest() { 
		// This overrides the base send so the body goes to getUploadUrl through
		// mParserManager.postInfo.
		mParserManager.postInfo(mReqCode, PROTOCOL_ID, mNaviHelper.getUploadUrl(), getRequestInfo(), null, true);
	}

	@Override
	public int getProtocalType() {
		return POST;
	}

}
