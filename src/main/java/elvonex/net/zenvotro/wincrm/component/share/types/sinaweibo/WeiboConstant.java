package elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;

/**
 * All these names are keys in one preferences file holding the token, app key and share content.
 * DEFAULT_CONTENT_TYPE is read from the application when the class loads.
 */
public class WeiboConstant{
	
	/** Shared preference */
	public static final String SHARED_PREFERENCE = "net_zenvotro_weibo_account";
	
	/** Weibo access token*/
	public static final String ACCESS_TOKEN = "token";
	/** Weibo token expires */
	public static final String TOKEN_EXPIRES = "expires";
	
	/** Weibo app key. */
	public static final String APP_KEY = "appkey";
	/** Weibo app secret. */
	public static final String APP_SECRET = "appsecret";
	/** Weibo redirect url. */
	public static final String REDIRECT_URL = "url";
	
	/** Content type */
	public static final String DEFAULT_CONTENT_TYPE = WinCRMApp.getApplication().getString(R.string.group_name);
	
	/**
	 * Intent extra name read by WeiboAuthActivity.
	 */
	public static final String KEY_CONTENT_TYPE = "contenttype";
	
}
