/*
 * Holds the current weather for one city from a response whose type matches the expected one. It
 * stores the city id and name, time, conditions, temperature, humidity and UV. Every value is kept
 * as a string and read only when its key exists.
 */
package net.zenvotro.winbase.parser.model;

import net.zenvotro.winbase.parser.ParserConstants;

import org.json.JSONObject;

public class G397WeatherModel extends BaseModel {

	public final static String SCITY = "cityname";
	public final static String SCITYID = "cityid";
	public final static String SCITYTIME = "ctime";
	public final static String SCONDITIONS = "conditions";
	public final static String STEMPERATURE = "temperature";
	public final static String SHUMIDITY = "humidity";
	public final static String SUV = "uv";

	public String mCityId;
	public String mCity;
	public String mCityTime;
	public String mConditions;
	public String mTemperature;
	public String mHumidity;
	public String mUV;

	public void instance(String res) {
		super.instance(res, ParserConstants.GET_TYPE_397_WEATHER);

		// Skipped entirely unless BaseModel.instance matched the type, so a mismatched response
		// leaves every field null.
		if (res != null && mType != 0) {
			try {
				JSONObject json = new JSONObject(res);
				if (json.has(SCITYID)) {
					// getString also accepts numeric values and returns their text, so numeric ids
					// or readings are stored as strings.
					mCityId = json.getString(SCITYID);

				}
				if (json.has(SCITY)) {
					mCity = json.getString(SCITY);
				}
				if (json.has(SCITYTIME)) {
					mCityTime = json.getString(SCITYTIME);
				}
				if (json.has(SCONDITIONS)) {
					mConditions = json.getString(SCONDITIONS);
				}
				if (json.has(STEMPERATURE)) {
					mTemperature = json.getString(STEMPERATURE);
				}
				if (json.has(SHUMIDITY)) {
					mHumidity = json.getString(SHUMIDITY);
				}
				if (json.has(SUV)) {
					mUV = json.getString(SUV);
				}
			} catch (Exception e) {
				// A failure is printed, and the fields read before it keep their values.
				e.printStackTrace();
			}
		}
	}
}
