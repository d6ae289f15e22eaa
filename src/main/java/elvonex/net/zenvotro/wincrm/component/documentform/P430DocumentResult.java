/*
 * Parses a JSON result string into acvtcode, acvtmode, and a list of DocumentFormItem built from
 * each object in the data array. getInstance is the only way to construct it and runs flate once;
 * JSON errors are printed and leave whatever was read so far.
 */
package elvonex.net.zenvotro.wincrm.component.documentform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P430DocumentResult {

	private String mAcvtCode;
	private String mAcvtMode;
	private List<DocumentFormItem> mResult;

	public static P430DocumentResult getInstance(String result) {
		P430DocumentResult pr = new P430DocumentResult();
		pr.flate(result);
		return pr;
	}

	private P430DocumentResult() {
	}

	private void flate(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("acvtcode")) {
				mAcvtCode = jsonObject.getString("acvtcode");
			}

			if (jsonObject.has("acvtmode")) {
				mAcvtMode = jsonObject.getString("acvtmode");
			}

			if (jsonObject.has("data")) {

				// The list is created only when data is present, so getResults returns null
				// without a data key and an empty list for an empty array.
				mResult = new ArrayList<DocumentFormItem>();

				JSONArray jsa = jsonObject.getJSONArray("data");
				if (jsa != null && jsa.length() > 0) {
					int n = jsa.length();
					for (int i = 0; i < n; i++) {
						JSONObject js = jsa.getJSONObject(i);
						DocumentFormItem item = new DocumentFormItem(js);

						mResult.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAcvtCode() {
		return mAcvtCode;
	}

	public String getAcvtMode() {
		return mAcvtMode;
	}

	public List<DocumentFormItem> getResults() {
		return mResult;
	}
}
