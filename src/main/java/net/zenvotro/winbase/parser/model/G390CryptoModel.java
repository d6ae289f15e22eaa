/*
 * Reads an id, a salt and a length from a response, but only after BaseModel.instance has checked
 * that the response type matches.
 */
package net.zenvotro.winbase.parser.model;

import net.zenvotro.winbase.parser.ParserConstants;

import org.json.JSONObject;

public class G390CryptoModel extends BaseModel {

	public static final String SID = "id";
	public static final String SSALT = "salt";
	public static final String SLENGTH = "length";

	public String mId;
	public String mSalt;
	public int mLen;

	public void instance(String res) {
		// The fields are read only when the response type equals 390.
		super.instance(res, ParserConstants.GET_TYPE_390_CRYPTO_KEY);

		// On a fresh object, mType is still 0 when the type did not match, so nothing below runs.
		if (res != null && mType != 0) {
			try {
				JSONObject json = new JSONObject(res);
				if (json.has(SID)) {
					mId = json.getString(SID);
				}
				if (json.has(SSALT)) {
					mSalt = json.getString(SSALT);
				}
				if (json.has(SLENGTH)) {
					// If length cannot be read as a number, the exception is printed and mLen
					// stays 0.
					mLen = json.getInt(SLENGTH);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
