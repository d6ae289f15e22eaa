/*
 * Builds an order summary from a JSON object string and exposes each value through getter and
 * setter pairs. Objects are created only through getInstance, which passes the text to the private
 * constructor. Every field stays a string and remains null when its key is missing.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Order {
	
	
	private String customerId;
	private String id;
	private String orderNo;
	private String payType;
	private String dateTime;
	private String purchaseType;


	
	
	public static Order getInstance(Context ctx, String str) {
		return new Order(ctx, str);
	}
	
	/**
	 * Each key is optional and is copied only when present; the JSON key orderId fills id and date
	 * fills dateTime. If the string is malformed or a read fails, the stack trace is printed and
	 * the object keeps whatever fields were set before the failure, with the rest null.
	 */
	private Order(Context ctx, String str) {
		try {
			JSONObject json = new JSONObject(str);
			if (json.has("customerId")) {
				customerId = json.getString("customerId");
			}
			if (json.has("orderId")) {
				id = json.getString("orderId");
			}
			if (json.has("orderNo")) {
				orderNo = json.getString("orderNo");
			}
			if (json.has("payType")) {
				payType = json.getString("payType");
			}
			if (json.has("date")) {
				dateTime = json.getString("date");
			}			
			if (json.has("purchaseType")) {
				purchaseType = json.getString("purchaseType");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	
	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getPurchaseType() {
		return purchaseType;
	}

	public void setPurchaseType(String purchaseType) {
		this.purchaseType = purchaseType;
	}


	
	

}
