/*
 * Parses an apps management response. Once BaseModel has matched the type, it reads the version,
 * platform and category strings. Each element of the items array becomes an AppMgrItemModel
 * through its JSONObject overload and is appended to mItems in order.
 */
package net.zenvotro.winbase.parser.model;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.parser.ParserConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class G388AppsMgrModel extends BaseModel{

	public static final String SVER = "ver";
	public static final String SPLATFORM = "platform";
	public static final String SCATEGORY = "category";
	public static final String SITEMS = "items";

	public String mVersion; 
	public String mPlatform;
	public String mCategory;

	public List<AppMgrItemModel> mItems = new ArrayList<AppMgrItemModel>();

	public void instance(String res) {
		super.instance(res, ParserConstants.GET_TYPE_388_APPS_MANAGEMENT);

		// Skipped unless the type matched, so a mismatched response leaves mItems empty and the
		// strings null.
		if (res != null && mType != 0) {
			try {

				JSONObject js = new JSONObject(res);
				if (js.has(SVER)) {
					this.mVersion = js.getString(SVER);
				}

				if (js.has(SPLATFORM)) {
					this.mPlatform = js.getString(SPLATFORM);
				}

				if (js.has(SCATEGORY)) {
					this.mCategory = js.getString(SCATEGORY);
				}

				if (js.has(SITEMS)) {
					JSONArray jsa = js.getJSONArray(SITEMS);
					AppMgrItemModel model = null;
					JSONObject jso = null;

					if (jsa != null && jsa.length() > 0) {

						for (int i = 0, n = jsa.length(); i < n; i++) {
							// getJSONObject throws for an element that is not an object, which
							// ends the loop; items added before it remain.
							jso = jsa.getJSONObject(i);
							model = new AppMgrItemModel();
							// An element is added even when it has none of the item keys, leaving
							// that model's fields null.
							model.instance(jso);
							mItems.add(model);

						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}



}
