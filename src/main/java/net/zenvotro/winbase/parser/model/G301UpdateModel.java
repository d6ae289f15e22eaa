/*
 * Parses an update response that lists APK entries. After BaseModel confirms the response type,
 * each element of the info array becomes an ApkInFo with its version, url, package name and tips
 * trimmed, and the entries are kept in mApkInFos in array order.
 */
package net.zenvotro.winbase.parser.model;

import java.util.ArrayList;

import net.zenvotro.winbase.parser.ParserConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class G301UpdateModel extends BaseModel {

	public static final String INFO = "info";
	public static final String SVERSION = "ver";
	public static final String SURL = "url";
	public static final String PACKAGENAME = "packagename";
	public static final String TIPS = "tips";

	public ArrayList<ApkInFo> mApkInFos = new ArrayList<ApkInFo>();

	public void instance(String res) {
		super.instance(res, ParserConstants.GET_TYPE_301_UPDATE);
		
		// On a fresh object, mType is nonzero only if BaseModel.instance matched the expected
		// type, so any other response leaves the list empty.
		if (res != null && mType != 0) {
			try {
				JSONObject json = new JSONObject(res);
				if (json.has(INFO)) {
					JSONArray apkinfos = json.getJSONArray(INFO);
					for (int i = 0; i < apkinfos.length(); i++) {
						JSONObject jsonObject = apkinfos.getJSONObject(i);
						// An entry is added even when none of its keys exist, leaving its fields
						// null.
						ApkInFo apkinfo = new ApkInFo();
						if (jsonObject.has(SVERSION)) {
							apkinfo.mVersion = jsonObject.getString(SVERSION)
									.trim();
						}
						if (jsonObject.has(SURL)) {
							apkinfo.mUrl = jsonObject.getString(SURL).trim();
						}
						if (jsonObject.has(PACKAGENAME)) {
							apkinfo.mPackageName = jsonObject.getString(
									PACKAGENAME).trim();
						}
						if (jsonObject.has(TIPS)) {
							apkinfo.mTips = jsonObject.getString(TIPS).trim();
						}
						mApkInFos.add(apkinfo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A non-static inner class, so each instance is created through an enclosing G301UpdateModel.
	 */
	public class ApkInFo {
		public String mVersion;
		public String mUrl;
		public String mPackageName;
		public String mTips;

	}

}
