/*
 * Records, per coupon tree code, whether a coupon has been used, as boolean entries in a private
 * preferences file that one shared instance opens on its first request.
 */
package elvonex.net.zenvotro.wincrm.component.usermgr;

import android.content.Context;
import android.content.SharedPreferences;

import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;

public class CouponManager {
	
	private static final String SHARED_NAME = "mmbr_coupon_info";
	private static CouponManager sInstance;
	private SharedPreferences mSharedPfrs;
	
	public static CouponManager getCouponManager(Context context) {
		if (sInstance == null) {
			sInstance = new CouponManager(context);
		}
		return sInstance;
	}
	
	private CouponManager(Context context) {
		mSharedPfrs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
	}
	
	public void setCouponUsed(String treecode) {
		// Blank codes are skipped, and no method here clears a flag once set; unknown codes read
		// as false.
		if (!StringUtils.isBlank(treecode)) {
			mSharedPfrs.edit().putBoolean(treecode, true).commit();
		}
	}
	
	public boolean isCouponUsed(String treecode) {
		return mSharedPfrs.getBoolean(treecode, false);
	}
}
