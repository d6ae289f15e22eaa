/*
 * Turns a JSON object string into a full order record: summary strings, status, points, four money
 * totals, shipping and invoice text, and a list of line items. The constructor reads keys in a
 * fixed order and converts numeric text with Integer.valueOf or Double.valueOf. It hands each
 * element of the orderItems array to OrderItem.getInstance, passing the same Context on. A
 * JSONException stops reading at that key; fields filled earlier keep their values and the rest
 * keep their defaults.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetail {
	
	
	private String customerId;
	private String id;
	private String orderNo;
	private String payType;
	private String dateTime;
	private String purchaseType;
	private String orderStatus;
	private int points;
	private double subTotal;
	private double otherTotal;
	private double discount;
	private double totalAmount;
	private String address;
	private String shippingMemo;
	private String invoiceTitle;
	/**
	 * Starts as an empty list, so getOrderItems is non-null after construction even when the JSON
	 * has no orderItems key or parsing fails; setOrderItems can replace it with any list,
	 * including null.
	 */
	private List<OrderItem> orderItems = new ArrayList<OrderItem>();
	
	
	public static OrderDetail getInstance(Context ctx, String str) {
		return new OrderDetail(ctx, str);
	}
	
	/**
	 * Unlike the Order and OrderItem constructors, this one is public, so callers may skip
	 * getInstance. Absent keys leave strings null and numbers at zero.
	 */
	public OrderDetail(Context ctx, String str) {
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
			if (json.has("orderStatus")) {
				orderStatus = json.getString("orderStatus");
			}
			// Numbers are read through getString, which also accepts a JSON number by turning it
			// into text, and an empty string maps to 0. For example, "points": "120" gives 120 and
			// "points": "" gives 0. Text that is not an integer, such as "12.5", makes
			// Integer.valueOf throw NumberFormatException, which the JSONException catch does not
			// handle, so it reaches the caller.
			if (json.has("points")) {
				String sz = json.getString("points");
				
				if (!sz.equals("")) {
					points = Integer.valueOf(sz);
					
				} else {
					points = 0;
				}
			}
			// The four totals follow the same rule with Double.valueOf, so "19.90" becomes 19.9
			// and "" becomes 0.0; no total is checked against the others.
			if (json.has("subTotal")) {
				String sz = json.getString("subTotal");
				
				if (!sz.equals("")) {
					subTotal = Double.valueOf(sz);
					
				} else {
					subTotal = 0.00;
				}
			}
			if (json.has("otherTotal")) {
				String sz = json.getString("otherTotal");
				
				if (!sz.equals("")) {
					otherTotal = Double.valueOf(sz);
					
				} else {
					otherTotal = 0.00;
				}
			}
			if (json.has("discount")) {
				String sz = json.getString("discount");
				
				if (!sz.equals("")) {
					discount = Double.valueOf(sz);
					
				} else {
					discount = 0.00;
				}
			}
			if (json.has("totalAmount")) {
				String sz = json.getString("totalAmount");
				
				if (!sz.equals("")) {
					totalAmount = Double.valueOf(sz);
					
				} else {
					totalAmount = 0.00;
				}
			}
			
			if (json.has("address")) {
				address = json.getString("address");
			}
			if (json.has("shippingMemo")) {
				shippingMemo = json.getString("shippingMemo");
			}			
			if (json.has("invoiceTitle")) {
				invoiceTitle = json.getString("invoiceTitle");
			}
			// Each array element is read with getString, which yields the element's JSON text, and
			// OrderItem parses that text again; items keep the array's order. If a read fails
			// midway, the items added so far remain.
			if (json.has("orderItems")) {
				JSONArray jsonOrderItems = json.getJSONArray("orderItems");
				for (int i=0; i<jsonOrderItems.length(); i++) {
					OrderItem newItem = OrderItem.getInstance(ctx, jsonOrderItems.getString(i).toString());
					orderItems.add(newItem);
				}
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

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public double getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(double subTotal) {
		this.subTotal = subTotal;
	}

	public double getOtherTotal() {
		return otherTotal;
	}

	public void setOtherTotal(double otherTotal) {
		this.otherTotal = otherTotal;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getShippingMemo() {
		return shippingMemo;
	}

	public void setShippingMemo(String shippingMemo) {
		this.shippingMemo = shippingMemo;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public void setInvoiceTitle(String invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}

	
	public List<OrderItem> getOrderItems() {
		return orderItems;
	}

	public void setOrderItems(List<OrderItem> orderItems) {
		this.orderItems = orderItems;
	}



}
