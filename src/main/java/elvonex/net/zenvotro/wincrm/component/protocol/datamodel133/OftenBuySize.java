/*
 * Parses a JSON object string into three size fields for tops, bottoms and shoes;
 * PersonalPreference creates it from its "oftenBuySize" value. Each key is read only when present,
 * and a parse error is printed and swallowed, so an instance can exist with all fields null.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel133;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户常购大小码
 */
public class OftenBuySize {
	private static final String UP_CLOTHES_SIZE = "upClothesSize";
	private static final String DOWN_CLOTHES_SIZE = "downClothesSize";
	private static final String SHOES_SIZE = "shoesSize";
	
	/**
	 * 上装尺码
	 */
	private String upClothesSize;
	/**
	 * 下装尺码
	 */
	private String downClothesSize;
	/**
	 * 鞋码
	 */
	private String shoesSize;
	/**
	 * Example: {"shoesSize":"38"} gives shoesSize "38", while upClothesSize and downClothesSize
	 * stay null.
	 */
	public OftenBuySize(String size){
		try {
			JSONObject json = new JSONObject(size);
			if (json.has(UP_CLOTHES_SIZE)) {
				upClothesSize = json.getString(UP_CLOTHES_SIZE);
			}
			if (json.has(DOWN_CLOTHES_SIZE)) {
				downClothesSize = json.getString(DOWN_CLOTHES_SIZE);
			}
			if (json.has(SHOES_SIZE)) {
				shoesSize = json.getString(SHOES_SIZE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getUpClothesSize() {
		return upClothesSize;
	}
	public void setUpClothesSize(String upClothesSize) {
		this.upClothesSize = upClothesSize;
	}
	public String getDownClothesSize() {
		return downClothesSize;
	}
	public void setDownClothesSize(String downClothesSize) {
		this.downClothesSize = downClothesSize;
	}
	public String getShoesSize() {
		return shoesSize;
	}
	public void setShoesSize(String shoesSize) {
		this.shoesSize = shoesSize;
	}
	
	
	
}
