/*
 * Holds one brand's purchase figures parsed from a JSON object string; UserDetailInfo133 builds
 * one instance for the current brand and one for other brands. The constructor checks each of four
 * keys with has() before reading it, so a missing key leaves its field null. A JSONException is
 * printed and swallowed rather than thrown. All figures stay strings, so callers convert them
 * themselves.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel133;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费品牌
 */
public class ConsumeBrand {
	/**
	 * Constant names differ from the keys they read: AMOUNT_PRICE reads "amountPurchasePrice" and
	 * AVG_PRICE reads "averageOrderPrice".
	 */
	private static final String AMOUNT_PRICE = "amountPurchasePrice";
	private static final String  AVERAGE_PURCHASE_COUNT= "averagePurchaseCount";
	private static final String PURCHASE_TIMES = "purchaseTimes";
	private static final String AVG_PRICE = "averageOrderPrice";
	
	/**
	 * 平均价格
	 */
	private String averageOrderPrice;
	/**
	 * 购买次数
	 */
	private String purchaseTimes;
	/**
	 * 平均购买件数
	 */
	private String averagePurchaseCount;
	/**
	 * 累计购买金额
	 */
	private String amountPurchasePrice;
	
	/**
	 * Malformed text makes the parse fail on the first line, so the object is returned with every
	 * field null instead of the constructor throwing.
	 */
	public ConsumeBrand(String brand){
		try {
			JSONObject json = new JSONObject(brand);
			if (json.has(AVG_PRICE)) {
				averageOrderPrice = json.getString(AVG_PRICE);
			}
			if (json.has(PURCHASE_TIMES)) {
				purchaseTimes = json.getString(PURCHASE_TIMES);
			}
			if (json.has(AVERAGE_PURCHASE_COUNT)) {
				averagePurchaseCount = json.getString(AVERAGE_PURCHASE_COUNT);
			}
			if (json.has(AMOUNT_PRICE)) {
				amountPurchasePrice = json.getString(AMOUNT_PRICE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getAverageOrderPrice() {
		return averageOrderPrice;
	}
	public void setAverageOrderPrice(String averageOrderPrice) {
		this.averageOrderPrice = averageOrderPrice;
	}
	public String getPurchaseTimes() {
		return purchaseTimes;
	}
	public void setPurchaseTimes(String purchaseTimes) {
		this.purchaseTimes = purchaseTimes;
	}
	public String getAveragePurchaseCount() {
		return averagePurchaseCount;
	}
	public void setAveragePurchaseCount(String averagePurchaseCount) {
		this.averagePurchaseCount = averagePurchaseCount;
	}
	public String getAmountPurchasePrice() {
		return amountPurchasePrice;
	}
	public void setAmountPurchasePrice(String amountPurchasePrice) {
		this.amountPurchasePrice = amountPurchasePrice;
	}
	

}
