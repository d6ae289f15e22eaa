/*
 * Builds one store-level consumption-habit record from a JSON object string, copying up to five
 * keys into string fields. The constructor does all the parsing, and it reads each key only when
 * present, so an absent key leaves its field null. Every value, counts and times included, is kept
 * as text with no numeric conversion. A JSONException is printed and swallowed, so fields set
 * before the failure keep their values and the rest stay null.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel133;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户消费习惯
 */
public class ConsumHabit {
	/**
	 * The payload key is "storeID" while the field is storeId; lookups are case-sensitive, so this
	 * exact spelling must match the payload.
	 */
	private static final String STORE_ID = "storeID";
	private static final String COME_TIMES = "comeTimes";
	private static final String PURCHASE_FREQUENCY = "purchaseFrequency";
	private static final String PURCHASE_TIMES = "purchaseTimes";
	private static final String LAST_PURCHASE_TIME = "lastPurchaseTime";
	private String storeId;
	private String comeTimes;
	private String purchaseFrequency;
	private String purchaseTimes;
	private String lastPurchaseTime;
	/**
	 * Example: {"storeID":"S1","comeTimes":"3"} gives storeId "S1" and comeTimes "3", and the
	 * other three fields stay null.
	 */
	public ConsumHabit(String habit){
		try {
			JSONObject json  = new JSONObject(habit);
			if (json.has(STORE_ID)) {
				storeId = json.getString(STORE_ID);
			}
			if (json.has(COME_TIMES)) {
				comeTimes = json.getString(COME_TIMES);
			}
			if (json.has(PURCHASE_FREQUENCY)) {
				purchaseFrequency = json.getString(PURCHASE_FREQUENCY);
			}
			if (json.has(PURCHASE_TIMES)) {
				purchaseTimes = json.getString(PURCHASE_TIMES);
			}
			if (json.has(LAST_PURCHASE_TIME)) {
				lastPurchaseTime = json.getString(LAST_PURCHASE_TIME);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getStoreId() {
		return storeId;
	}
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	public String getComeTimes() {
		return comeTimes;
	}
	public void setComeTimes(String comeTimes) {
		this.comeTimes = comeTimes;
	}
	public String getPurchaseFrequency() {
		return purchaseFrequency;
	}
	public void setPurchaseFrequency(String purchaseFrequency) {
		this.purchaseFrequency = purchaseFrequency;
	}
	public String getPurchaseTimes() {
		return purchaseTimes;
	}
	public void setPurchaseTimes(String purchaseTimes) {
		this.purchaseTimes = purchaseTimes;
	}
	public String getLastPurchaseTime() {
		return lastPurchaseTime;
	}
	public void setLastPurchaseTime(String lastPurchaseTime) {
		this.lastPurchaseTime = lastPurchaseTime;
	}

}
