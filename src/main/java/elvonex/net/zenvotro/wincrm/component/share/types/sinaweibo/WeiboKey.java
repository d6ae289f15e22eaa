package elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo;

/**
 * mUrl defaults to "", not null; onCreate refetches keys only when mAppKey or mUrl is null.
 */
public class WeiboKey{
	
	/** App key. */
	public String mAppKey;
	/** App secret. */
	public String mAppSecret;
	
	/** Redirect url. */
	public String mUrl = "";
	
}
