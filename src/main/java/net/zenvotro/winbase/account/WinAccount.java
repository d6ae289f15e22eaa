/*
 * Holds one stored account (name, token and expiry in epoch milliseconds) and the key strings used
 * with AccountManager; the account type is a mutable static, so a caller can replace it at run
 * time.
 */
package net.zenvotro.winbase.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * the data structure of the zenvotro account
 * 
 */
public class WinAccount implements Parcelable {

	private static String ACCOUNT_TYPE = "net.zenvotro.wincrm.accout";
	public static final String AUTHTOKEN_TYPE = "net.zenvotro.crm.authtoken";
	public static final String KEY_EXPIRES = "net.zenvotro.crm.expires";
	public static final String KEY_CELL_NUM = "net.zenvotro.crm.cell";

	public String mName;
	public String mToken;
	public long mExpires;
	
	/**
	 * A null type is ignored, so the previous type stays in effect.
	 */
	public static void setAccountType(String accountType) {
		if (accountType != null) {
			ACCOUNT_TYPE = accountType;
		}
	}
	public static String getAccountType() {
		return ACCOUNT_TYPE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
}
