/*
 * Parses a customer's promotion preferences from a JSON object string into three string fields:
 * red-packet use, discount type and average discount. Keys are read only when present, and a parse
 * error is printed and swallowed, so absent or unreadable values leave their fields null.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel133;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesPromotion {
	private static final String IS_RED_BAG = "isRedBag";
	private static final String DISCOUNT_TYPE = "discountType";
	/**
	 * The payload key is "averageDiscount"; it fills the field named averageDisount, which the
	 * getter and setter also use.
	 */
	private static final String  AVERAGEDIS_COUNT= "averageDiscount";
	/**
	 * 是否使用红包
	 */
	private String isRedBag;
	/**
	 * 折扣类型
	 */
	private String discountType;
	/**
	 * 平均折扣数量
	 */
	private String averageDisount;
	
	public SalesPromotion(String sales){
		try {
			JSONObject json = new JSONObject(sales);
			if (json.has(IS_RED_BAG)) {
				isRedBag = json.getString(IS_RED_BAG);
			}
			if (json.has(DISCOUNT_TYPE)) {
				discountType = json.getString(DISCOUNT_TYPE);
			}
			if (json.has(AVERAGEDIS_COUNT)) {
				averageDisount = json.getString(AVERAGEDIS_COUNT);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getIsRedBag() {
		return isRedBag;
	}
	public void setIsRedBag(String isRedBag) {
		this.isRedBag = isRedBag;
	}
	public String getDiscountType() {
		return discountType;
	}
	public void setDiscountType(String discountType) {
		this.discountType = discountType;
	}
	public String getAverageDisount() {
		return averageDisount;
	}
	public void setAverageDisount(String averageDisount) {
		this.averageDisount = averageDisount;
	}

}
