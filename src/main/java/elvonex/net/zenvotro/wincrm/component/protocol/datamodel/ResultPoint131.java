/*
 * Parses a points response into a row count, kept as text, and a MmbrShipPoint built from the JSON
 * text of pointSum.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultPoint131 {
	private static final String TOTAL_ROW_COUNT = "totalRowCount";
	private static final String POINT_SUM = "pointSum";
	
	private String mTotalCount;
	private MmbrShipPoint mMmbrPoint;

	public ResultPoint131(String jsonString){
		try {
			JSONObject json = new JSONObject(jsonString);
			if(json.has(TOTAL_ROW_COUNT))
				mTotalCount = json.getString(TOTAL_ROW_COUNT);
			
			// Without pointSum, or if parsing fails earlier, mMmbrPoint stays null and
			// getShipPoint returns null.
			if(json.has(POINT_SUM)){
				mMmbrPoint = new MmbrShipPoint(json.getString(POINT_SUM));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getTotalRowCount() {
		return mTotalCount;
	}
	
	public MmbrShipPoint getShipPoint(){
		return mMmbrPoint;
	}
}
