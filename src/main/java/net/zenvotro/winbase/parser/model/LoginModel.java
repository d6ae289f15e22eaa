/*
 * Parses a login reply JSON into token, timestamp, timeout and bind flag, reading only the keys
 * present. Unlike the sibling models, it makes no base parse call.
 */
package net.zenvotro.winbase.parser.model;

import org.json.JSONObject;

public class LoginModel extends BaseModel {

	public static final String	SBIND			= "bind";
	public static final String	STOKEN			= "token";
	public static final String	STIMESTAMP		= "timestamp";
	public static final String	STIMEOUT		= "timeout";
	
	public String				mToken;
	public String				mTimeStamp;
	public String				mTimeout;
	public boolean				mBind			= false;

	public void instance(String xml) {

		if (xml == null) {
			return;
		}

		try {
			JSONObject json = new JSONObject(xml);

			if (json.has(STOKEN)) {
				mToken = json.getString(STOKEN);
			}
			
			if (json.has(STIMESTAMP)) {
				mTimeStamp = json.getString(STIMESTAMP);
			}
			
			if (json.has(STIMEOUT)) {
				mTimeout = json.getString(STIMEOUT);
			}
			
			if (json.has(SBIND)) {
				String bind = json.getString(SBIND);
				
				// Only the exact string "1" sets bind to true; any other value, such as "0" or
				// "true", makes it false.
				mBind = "1".equals(bind);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
