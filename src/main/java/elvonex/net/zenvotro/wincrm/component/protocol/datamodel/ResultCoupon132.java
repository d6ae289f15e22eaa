/*
 * Parses a coupon list response into a row count, kept as text, and a list of CouponDetail
 * objects, each built from one array element's JSON text.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultCoupon132 {
	private static final String TOTAL_ROW_COUNT = "totalRowCount";
	private static final String COUPON_LIST = "couponList";
	
	private String totalRowCount;
	private List<CouponDetail> couponList;
	
	public ResultCoupon132(String jsonString){
		try {
			JSONObject json = new JSONObject(jsonString);
			if(json.has(TOTAL_ROW_COUNT))
				totalRowCount = json.getString(TOTAL_ROW_COUNT);
			// couponList stays null when the key is missing, when the array is empty or when
			// parsing fails first, so callers must test for null. A non-empty array gives one
			// CouponDetail per element, in order.
			if(json.has(COUPON_LIST)){
				JSONArray jsonArr = json.getJSONArray(COUPON_LIST);
				if(jsonArr != null && jsonArr.length() > 0){
					couponList = new ArrayList<CouponDetail>();
					for(int i = 0; i < jsonArr.length(); i++){
						couponList.add(new CouponDetail(jsonArr.getString(i)));
					}	
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getTotalRowCount() {
		return totalRowCount;
	}
	public void setTotalRowCount(String totalRowCount) {
		this.totalRowCount = totalRowCount;
	}
	public List<CouponDetail> getCouponList() {
		return couponList;
	}
	public void setCouponList(List<CouponDetail> couponList) {
		this.couponList = couponList;
	}
	
	
}
