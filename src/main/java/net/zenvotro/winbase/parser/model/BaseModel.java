/*
 * Base for the response models. instance copies "type" into mType only when it equals the expected
 * type, and subclasses test mType to decide whether to parse further.
 */
package net.zenvotro.winbase.parser.model;

import org.json.JSONObject;

public class BaseModel {

	public final static String STYPE = "type";
	public int mType = 0;
	
	public void instance(String res, int type) {
		
		if (res != null) {
			try {
				JSONObject js = new JSONObject(res);
				if (js.has(BaseModel.STYPE)) {
					int tp = js.getInt(BaseModel.STYPE);
					if (type == tp) {
						mType = tp;	
					}					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
