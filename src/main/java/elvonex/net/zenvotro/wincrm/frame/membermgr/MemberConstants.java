/*
 * Shared string constants: an intent extra key, three coupon status labels and a brand code.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr;

public class MemberConstants {

	
	public static final String INTENT_KEY_CARD_NO = "card_no";
	
	
	public static final String COUPON_STATUS_NOT_USE = "未使用";

	public static final String COUPON_STATUS_USED = "已使用";

	public static final String COUPON_STATUS_EXPIRED = "已过期";

	
	public static final String BRAND_CODE = "60";
}
