/*
 * Holds one app entry (version, id, url, info, thumb) read from JSON. The string overload parses
 * the text and delegates to the object overload, which G388AppsMgrModel calls directly for each
 * element of its items array.
 */
package net.zenvotro.winbase.parser.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMgrItemModel {

	public static final String SURL = "url";
	public static final String SINFO = "info";
	public static final String SID = "id";
	public static final String SVERSION = "version";
	public static final String STHUMB = "thumb";

	public String mInfo;
	public String mVersion;
	public String mUrl;
	public String mId;
	public String mThumb;

	/**
	 * A parse failure is printed and leaves every field null.
	 */
	public void instance(String src) {
		try {
			JSONObject js = new JSONObject(src);
			instance(js);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null object is ignored, and each key is read only if present, so a JSONException keeps the
	 * fields read before it.
	 */
	public void instance(JSONObject js) {

		if (js != null) {
			try {
				if (js.has(SVERSION)) {
					mVersion = js.getString(SVERSION);
				}

				if (js.has(SID)) {
					mId = js.getString(SID);
				}

				if (js.has(SURL)) {
					mUrl = js.getString(SURL);
				}

				if (js.has(SINFO)) {
					mInfo = js.getString(SINFO);
				}

				if (js.has(STHUMB)) {
					mThumb = js.getString(STHUMB);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

}
