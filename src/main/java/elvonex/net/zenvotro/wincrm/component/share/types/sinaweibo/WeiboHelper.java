/*
 * Reads and writes all Weibo sharing state in one private SharedPreferences file, using the key
 * names from WeiboConstant. The token and its expiry are written together, and are read back only
 * as a pair. The app key, secret and redirect URL form a second group. Share content is stored
 * under a key the caller chooses, in the same file. A null context turns each save into a no-op
 * and each read into null.
 */
package elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * Help to store weibo account information.
 */
public class WeiboHelper {

	/**
	 * Returns null when the token is missing or the stored expiry is 0. Expiry 0 is also the
	 * default when no expiry was written.
	 */
	public static WeiboAccount getAccount(Context context) {
		WeiboAccount account = null;
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(
					WeiboConstant.SHARED_PREFERENCE, Context.MODE_PRIVATE);
			String token = pref.getString(WeiboConstant.ACCESS_TOKEN, null);
			long expires = pref.getLong(WeiboConstant.TOKEN_EXPIRES, 0);
			if (null != token && 0 != expires) {
				account = new WeiboAccount();
				account.mAccessToken = token;
				account.mExpires = expires;
			}
		}
		return account;
	}
	
	/**
	 * Reads the same pair as getAccount but wraps it for the SDK. It returns null unless both a
	 * token and a nonzero expiry are stored.
	 */
	public static Oauth2AccessToken getAccessToken(Context context) {
		Oauth2AccessToken oat = null;
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(
					WeiboConstant.SHARED_PREFERENCE, Context.MODE_PRIVATE);
			String token = pref.getString(WeiboConstant.ACCESS_TOKEN, null);
			long expires = pref.getLong(WeiboConstant.TOKEN_EXPIRES, 0);
			if (null != token && 0 != expires) {
				oat = new Oauth2AccessToken();
				oat.setToken(token);
				oat.setExpiresTime(expires);
			}
		}
		return oat;
	}
	
	/** Save weibo share content */
	public static void saveContent(Context context,String key,String content){
		if(context != null){
			SharedPreferences pref = context.getSharedPreferences(WeiboConstant.SHARED_PREFERENCE, Context.MODE_PRIVATE);
			// The caller's key shares the file with the fixed token and key names, so passing one
			// of those names overwrites that entry.
			pref.edit().putString(key, content).commit();			
		}
	}
	
	/** get weibo share content */
	public static String getContent(Context context,String key){
		String s = null;
		if(context != null){
			SharedPreferences pref = context.getSharedPreferences(WeiboConstant.SHARED_PREFERENCE, Context.MODE_PRIVATE);
			s = pref.getString(key, null);
		}
		return s;
	}

	/** Set weibo key. */
	public static void saveWeiboKey(Context context,WeiboKey key){
		if(context != null){
			SharedPreferences pref = context.getSharedPreferences(WeiboConstant.SHARED_PREFERENCE, Context.MODE_PRIVATE);
			// Each of the three values is committed in a separate edit.
			pref.edit().putString(WeiboConstant.APP_KEY, key.mAppKey).commit();
			pref.edit().putString(WeiboConstant.APP_SECRET, key.mAppSecret).commit();
			pref.edit().putString(WeiboConstant.REDIRECT_URL, key.mUrl).commit();
		}
	}
	/** Get weibo key. */
	public static WeiboKey getWeiboKey(Context context){
		WeiboKey key = null;
		if(context != null){
			SharedPreferences pref = context.getSharedPreferences(WeiboConstant.SHARED_PREFERENCE, Context.MODE_PRIVATE);
			key = new WeiboKey();
			// Absent values are read as null, which is what makes onCreate fetch the key from the
			// server.
			key.mAppKey = pref.getString(WeiboConstant.APP_KEY, null);
			key.mAppSecret = pref.getString(WeiboConstant.APP_SECRET, null);
			key.mUrl = pref.getString(WeiboConstant.REDIRECT_URL, null);
		}
		return key;
	}
	
	/** clear all */
	public static void clearAll(Context context){
		if(context != null){
			SharedPreferences pref = context.getSharedPreferences(WeiboConstant.SHARED_PREFERENCE, Context.MODE_PRIVATE);
			// Removes every entry in the file, including the token, the app key and any saved
			// content.
			pref.edit().clear().commit();
		}
	}
	
	/**
	 * Writes the token and expiry in one edit, in the format that getAccount and getAccessToken
	 * read.
	 */
	public static void saveAccount(Context context,WeiboAccount account){
		if (context != null && account != null) {
			String token = account.mAccessToken;
			long expires = account.mExpires;
			SharedPreferences pref = context.getSharedPreferences(
					WeiboConstant.SHARED_PREFERENCE, Context.MODE_PRIVATE);
			pref.edit().putString(WeiboConstant.ACCESS_TOKEN, token)
					.putLong(WeiboConstant.TOKEN_EXPIRES, expires).commit();
		}
	}
	
	/**
	 * getToken reads the token back from here through getAccessToken, so a valid saved token lets
	 * later launches skip authorization.
	 */
	public static void saveOauth2AccessToken(Context context, Oauth2AccessToken oat) {
		if (context != null && oat != null) {
			String token = oat.getToken();
			long expires = oat.getExpiresTime();
			SharedPreferences pref = context.getSharedPreferences(
					WeiboConstant.SHARED_PREFERENCE, Context.MODE_PRIVATE);
			pref.edit().putString(WeiboConstant.ACCESS_TOKEN, token)
					.putLong(WeiboConstant.TOKEN_EXPIRES, expires).commit();
		}
	}
}
