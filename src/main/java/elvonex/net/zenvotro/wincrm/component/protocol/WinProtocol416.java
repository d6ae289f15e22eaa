/*
 * Builds and posts a gift order under protocol 416. The order holds the customer id and password,
 * an order total, a nested delivery block and one item per product with a positive count. All of
 * it is rebuilt from the constructor arguments and the Production list each time getRequestInfo is
 * called. The upper-case fields hold the JSON key names. onResult only logs the reply code.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import java.util.ArrayList;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONArray;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.shoptrolley.Production;

public class WinProtocol416 extends WinProtocolBase {

	private String customerId;
	private String CUSTOMERID ="customerId";
	private String password;
	private String PASSWORD = "pwd";
	private String ORDERAMOUNT ="orderAmount";
	private String DELIVERYINFORMATION ="deliveryInformation";
	private String ADDRESSID="addressId";
	private String addressId;
	private String RECEIVERADDRESS = "receiverAddress";
	private String address;
	private String RECEIVERNAME = "receiverName";
	private String receiverName;
	private String RECEIVERPROVINCE = "receiverProvince";
	private String RECEIVERCITY = "receiverCity";
	private String provinceId;
	private String cityId;
	private String RECEIVERZIP = "receiverZip";
	private String zipCode;
	private String RECEIVERMOBILE = "receiverMobile";
	private String mobile;
	private String GIFTORDERITEM = "giftOrderItem";
	private String PRODUCTID = "productId";
	private String QUANTITY = "quantity";
	private String UNITPRICE = "unitPrice";
	private String AMOUNT = "amount";
	/**
	 * The list is held by reference, so changes the caller makes before the request is built
	 * appear in the order.
	 */
	private ArrayList<Production> mProductsList;

	public WinProtocol416(Context context, String customerid , String password , String addressid
			, String mobile,String address,String receiverName,String zipcode,String cityid , String provinceid
			,ArrayList<Production> list) {
		super(context);
		PROTOCOL_ID = 416;
		customerId = customerid;
		this.password = password;
		this.mobile = mobile;
		this.address = address;
		this.zipCode = zipcode;
		this.cityId = cityid;
		this.provinceId = provinceid;
		this.addressId = addressid;
		this.receiverName = receiverName;
		mProductsList = list;
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		// The total is the sum, over every entry, of count times getProductionScore, accumulated
		// into an int. For example, counts 2 and 3 with scores 10 and 5 give 2*10+3*5 = 35, which
		// is sent as "35". The per-item amounts below use getProductionUnitPrice instead.
		int orderAmount = 0;
		for (int i = 0; i < mProductsList.size(); i++) {
			Production prdesc = mProductsList.get(i);
			orderAmount += prdesc.getProductionCount()*prdesc.getProductionScore();
		}
		// Any exception here is swallowed, and the object is returned with only the keys added
		// before the failure.
		try {
			obj.put(CUSTOMERID, customerId);
			obj.put(PASSWORD, password);
			obj.put(ORDERAMOUNT, IntToString(orderAmount));
			// The delivery fields go into a nested object under "deliveryInformation". Province
			// and city are sent as the ids passed to the constructor.
			JSONObject deliveryinfoObj = new JSONObject();
			deliveryinfoObj.put(ADDRESSID, addressId);
			deliveryinfoObj.put(RECEIVERADDRESS, address);
			deliveryinfoObj.put(RECEIVERNAME, receiverName);
			deliveryinfoObj.put(RECEIVERPROVINCE, provinceId);
			deliveryinfoObj.put(RECEIVERCITY	, cityId);
			deliveryinfoObj.put(RECEIVERZIP, zipCode);
			deliveryinfoObj.put(RECEIVERMOBILE, mobile);
			obj.put(DELIVERYINFORMATION, deliveryinfoObj);
			JSONArray jsonOrderItems = new JSONArray();
			for (int i = 0; i < mProductsList.size(); i++) {
				Production prdesc = mProductsList.get(i);
				// Entries with a count of zero or below are left out of the item array, although
				// the total loop above includes every entry.
				if (prdesc.getProductionCount()>0){
					JSONObject orderObj = new JSONObject();
					orderObj.put(PRODUCTID, prdesc.getProductionId());
					orderObj.put(QUANTITY, IntToString(prdesc.getProductionCount()));
					orderObj.put(UNITPRICE, DoubleToString(prdesc.getProductionUnitPrice()));
					// The item amount is unit price times count, formatted by
					// String.valueOf(double). For example, 2.5 * 3 gives "7.5", and a whole value
					// such as 4.0 * 2 gives "8.0".
					orderObj.put(AMOUNT, DoubleToString(prdesc.getProductionUnitPrice()*prdesc.getProductionCount()));
					jsonOrderItems.put(orderObj);
				}
			}
			obj.put(GIFTORDERITEM,jsonOrderItems);
		} catch (Exception e) {
		}
		return obj.toString();
	}
	public String IntToString(int num){
		return String.valueOf(num);
	}

	public String FloatToString(float num){
		return String.valueOf(num);
	}

	public String DoubleToString(double num){
		return String.valueOf(num);
	}

	@Override
	public void onResult(int type, Response response, String errorInfo) {
		// Only the code is logged. Nothing from the reply is stored, whatever the code.
		LOG.D(TAG, "result code for 416 request is: " + response.mError);
		if (response.mError == 0) {

		}
	}

	@Override
	public int getProtocalType() {
		return POST;
	}

}
