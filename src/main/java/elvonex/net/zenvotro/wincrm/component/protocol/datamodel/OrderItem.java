/*
 * Parses one order line from a JSON object string: ids, product name, unit price, quantity, line
 * subtotal and a sequence string. Objects are created only through getInstance; OrderDetail calls
 * it once for each element of its orderItems array.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderItem {
	
	
	private String orderId;
	private String productId;
	private String productName;
	private double unitPrice;
	private int quantity;
	private double subTotal;
	private String sequence;

	
	
	public static OrderItem getInstance(Context ctx, String str) {
		return new OrderItem(ctx, str);
	}
	
	/**
	 * Keys are optional, so a missing one leaves a string null or a number at zero. A
	 * JSONException is printed and ends reading at that key, keeping the values set before it.
	 */
	private OrderItem(Context ctx, String str) {
		try {
			JSONObject json = new JSONObject(str);
			if (json.has("orderId")) {
				orderId = json.getString("orderId");
			}
			if (json.has("productId")) {
				productId = json.getString("productId");
			}
			if (json.has("productName")) {
				productName = json.getString("productName");
			}
			// Empty text maps to 0.00; otherwise Double.valueOf parses it, so "3.50" gives 3.5.
			// The stored subTotal is taken as given and is not computed from unitPrice times
			// quantity.
			if (json.has("unitPrice")) {
				String sz = json.getString("unitPrice");
				
				if (!sz.equals("")) {
					unitPrice = Double.valueOf(sz);
					
				} else {
					unitPrice = 0.00;
				}
			}
			if (json.has("quantity")) {
				String sz = json.getString("quantity");
				
				// Integer.valueOf rejects decimals such as "2.0" with NumberFormatException, which
				// is not caught here and reaches the caller.
				if (!sz.equals("")) {
					quantity = Integer.valueOf(sz);
					
				} else {
					quantity = 0;
				}
			}
			if (json.has("subTotal")) {
				String sz = json.getString("subTotal");
				
				if (!sz.equals("")) {
					subTotal = Double.valueOf(sz);
					
				} else {
					subTotal = 0.00;
				}
			}
			if (json.has("sequence")) {
				sequence = json.getString("sequence");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(double subTotal) {
		this.subTotal = subTotal;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequnce(String sequence) {
		this.sequence = sequence;
	}




}
