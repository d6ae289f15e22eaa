/*
 * Holds share settings (app key, app secret, url and content) read from a response whose type
 * matches the expected one. Each key is copied only when present, so absent keys stay null.
 */
package net.zenvotro.winbase.parser.model;

import net.zenvotro.winbase.parser.ParserConstants;

import org.json.JSONObject;

public class G392ShareModel extends BaseModel {

	public static final String SAPPKEY = "appkey";
	public static final String SAPPSECRET = "appsecret";
	public static final String SURL = "url";
	public static final String SCONTENT = "content";

	public String mAppKey;
	public String mAppSecret;
	public String mUrl;
	public String mContent;

	public void instance(String res) {
		super.instance(res, ParserConstants.GET_TYPE_392_SHARE);

		// Reached only after a type match; a getString failure ends parsing and keeps the fields
		// already set.
		if (res != null && mType != 0) {
			try {
				JSONObject json = new JSONObject(res);
				if (json.has(SAPPKEY)) {
					mAppKey = json.getString(SAPPKEY);
				}
				if (json.has(SAPPSECRET)) {
					mAppSecret = json.getString(SAPPSECRET);
				}
				if (json.has(SURL)) {
					mUrl = json.getString(SURL);
				}
				if (json.has(SCONTENT)) {
					mContent = json.getString(SCONTENT);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
