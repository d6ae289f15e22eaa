package elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo;

/**
 * Sina weibo account.
 */
public class WeiboAccount{
	
	/** Weibo access token */
	public String mAccessToken;
	/** Weibo expires */
	public long mExpires;
	
}
