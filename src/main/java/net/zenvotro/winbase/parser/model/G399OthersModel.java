/*
 * Runs the shared base parse with the type 399 code and parses no fields of its own.
 */
package net.zenvotro.winbase.parser.model;

import net.zenvotro.winbase.parser.ParserConstants;

public class G399OthersModel extends BaseModel {

	public String	mContent;
	public String	mFile;

	public void instance(String xml) {

		super.instance(xml, ParserConstants.GET_TYPE_399_OTHERS);

		if (xml == null || mType == 0) {
			return;
		}
	}
}
