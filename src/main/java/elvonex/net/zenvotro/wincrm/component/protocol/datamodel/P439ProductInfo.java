/*
 * Serializable holder of public string fields describing a product, with no parsing or behaviour
 * of its own; callers fill and read the fields directly. The fixed serialVersionUID keeps
 * serialized forms compatible while the class shape matches.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import java.io.Serializable;

public class P439ProductInfo implements Serializable {
	private static final long serialVersionUID = -7711331838765696733L;
	
	public String mTreenCode;
	public String mCategory;
	public String mGuide;
	public String mGuideurl;
	public String mSerial;
	public String mProdcode;
	public String mSapcode;
	public String mResdesc;
	public String mResurl;
	public String mResname;
	public String mResLongdesc;
	public String mResSuburl;
	public String mSerialDesc;
	public String mPrice;
	public String mSpec;
	public String mMix;
	public String mTmallurl;
}
