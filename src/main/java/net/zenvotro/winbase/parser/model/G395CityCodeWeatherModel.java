/*
 * Builds a map from city name to city id using the cities array of a response whose type matches
 * the expected one.
 */
package net.zenvotro.winbase.parser.model;

import java.util.HashMap;
import java.util.Map;

import net.zenvotro.winbase.parser.ParserConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class G395CityCodeWeatherModel extends BaseModel {

	public final static String SID = "id";
	public static final String SNAME = "name";
	public final static String SCITIES = "cities";

	/**
	 * Keyed by name, so when two cities share a name only the later id is kept.
	 */
	public Map<String, String> mCites = new HashMap<String, String>();

	public void instance(String res) {
		super.instance(res, ParserConstants.GET_TYPE_395_CITY_CODE_WEATHER);

		if (res != null && mType != 0) {
			try {
				JSONObject json = new JSONObject(res);
				if (json.has(SCITIES)) {
					JSONArray cities = json.getJSONArray(SCITIES);
					if (cities != null && cities.length() > 0) {
						JSONObject jo = null;
						for (int i = 0, n = cities.length(); i < n; i++) {
							// An element that is not an object throws and stops the loop, keeping
							// the entries already stored.
							jo = cities.getJSONObject(i);
							// Entries that lack either name or id are skipped.
							if (jo.has(SNAME)) {
								String name = jo.getString(SNAME);
								if (jo.has(SID)) {
									String id = jo.getString(SID);
									mCites.put(name, id);
								}
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
