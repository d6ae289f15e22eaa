/*
 * Parses a type 398 download listing from JSON. After the base parse, it reads the category,
 * truncate value and total record count, then turns each element of the download array into a
 * DownloadItemModel. An absent key leaves its field at the Java default. A parse error is printed
 * and ends reading, and whatever was set before the error is kept.
 */
package net.zenvotro.winbase.parser.model;

import java.util.ArrayList;

import net.zenvotro.winbase.parser.ParserConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class G398DownloadModel extends BaseModel {

	public String				mCategory;
	public long					mTruncate;
	public int					mTotalRecord;
	public ArrayList<DownloadItemModel>	mModels		= new ArrayList<DownloadItemModel>();

	private static final String	SCATEGORY	= "category";
	private static final String	STRUNCATE	= "truncate";
	private static final String	STOTALRECORD	= "totalRecord";
	private static final String	SDOWNLOAD	= "download";

	public void instance(String xml) {

		super.instance(xml, ParserConstants.GET_TYPE_398_DOWNLOAD);

		// Stops when the input is null or the base parse leaves mType at 0, so no fields or items
		// are read.
		if (xml == null || mType == 0) {
			return;
		}

		try {
			JSONObject json = new JSONObject(xml);

			if (json.has(SCATEGORY)) {
				mCategory = json.getString(SCATEGORY);
			}

			if (json.has(STRUNCATE)) {
				mTruncate = json.getLong(STRUNCATE);
			}
			
			if (json.has(STOTALRECORD)) {
				mTotalRecord = json.getInt(STOTALRECORD);
			}

			if (json.has(SDOWNLOAD)) {
				JSONArray jsa = json.getJSONArray(SDOWNLOAD);

				if (jsa != null) {
					if (jsa.length() > 0) {
						int jsaSize = jsa.length();

						for (int i = 0; i < jsaSize; i++) {
							JSONObject item = jsa.getJSONObject(i);
							DownloadItemModel model = new DownloadItemModel();
							model.instance(item.toString());
							// The category is read before the array, so every item gets the
							// listing's category, or null when the category key is absent.
							model.mCategory = mCategory;
							mModels.add(model);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
