/*
 * Holds a document form parsed from JSON: the acvtname, acvtcode and acvtmode strings, a num
 * string, and a list of DocumentFormItem built from each entry of the params array. Both factories
 * create an empty instance and fill it through set, which copies only the keys that are present.
 * Parse errors are printed and swallowed, so a factory always returns an object, possibly with
 * null strings, num "0", and an empty or partly filled params list.
 */
package elvonex.net.zenvotro.wincrm.component.documentform;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class G394DocumentForm {

	private String name;
	private String code;
	private String mode;
	/**
	 * Defaults to "0" and is reset to "0" when the JSON gives an empty string.
	 */
	private String num = "0";
	private ArrayList<DocumentFormItem> params = null;


	private G394DocumentForm() {
		params = new ArrayList<DocumentFormItem>();
	}

	public static G394DocumentForm getInstance(Context ctx, String getResponseJson) {
		G394DocumentForm df = new G394DocumentForm();
		try {
			// Text that is not valid JSON fails here, and the empty form is returned.
			JSONObject jsonObj = new JSONObject(getResponseJson);
			df.set(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return df;
	}

	public static G394DocumentForm getInstance(JSONObject jsonObj) {
		G394DocumentForm df = new G394DocumentForm();
		df.set(jsonObj);

		return df;
	}

	/**
	 * A JSONException at any step stops parsing but keeps the fields and params read before it.
	 */
	private void set(final JSONObject jsonObj) {
		try {

			if (jsonObj.has("acvtname")) {
				this.name = jsonObj.getString("acvtname");
			}

			if (jsonObj.has("acvtmode")) {
				this.mode = jsonObj.getString("acvtmode");
			}

			if (jsonObj.has("acvtcode")) {
				this.code = jsonObj.getString("acvtcode");
			}

			if (jsonObj.has("num")) {
				this.num = jsonObj.getString("num");
				if (TextUtils.isEmpty(num)) {
					num = "0";
				}
			}

			if (jsonObj.has("params")) {
				DocumentFormItem item;
				JSONObject paramObj;
				JSONArray paramArray = jsonObj.getJSONArray("params");

				for (int i = 0; i < paramArray.length(); i++) {
					paramObj = paramArray.getJSONObject(i);

					// Each params element must be an object; a non-object entry throws and drops
					// the entries after it.
					item = new DocumentFormItem(paramObj);

					params.add(item);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getNumber() {
		return num;
	}

	public void setNumber(String num) {
		this.num = num;
	}

	public ArrayList<DocumentFormItem> getParams() {
		return params;
	}

	public void setParams(ArrayList<DocumentFormItem> params) {
		this.params = params;
	}
}
