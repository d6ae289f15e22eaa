/*
 * Names the keys and the intent action the Taobao flow shares: KEY_AUTH is read as an intent
 * extra, the app key and secret from stored settings, and ACTION_AUTH_CALLBACK marks the result
 * intent.
 */
package elvonex.net.zenvotro.wincrm.component.taobao;

public class TaobaoHelper {

	public static final String KEY_BIND_ID = "taobao_bind_id";
	public static final String KEY_BIND_NICK = "taobao_bind_nick";
	public static final String KEY_PRD_URL = "taobao_prd_url";
	public static final String KEY_AUTH = "taobao_auth";
	public static final String KEY_APP_KEY = "taobao_app_key";
	public static final String KEY_APP_SECRET = "taobao_app_secret";
	public static final String ACTION_AUTH_CALLBACK = "elvonex.net.zenvotro.wincrm.ACTION_TOP_AUTH_CBK";
}
