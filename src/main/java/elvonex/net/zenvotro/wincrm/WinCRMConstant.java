/*
 * Holds string keys and asset paths shared across the app, plus a static map from function-code
 * strings to localized descriptions. The map is empty until a WinCRMConstant is constructed with a
 * Context. The constructor fills it from string resources, and getFCDescription then reads it
 * through any instance. Because the map is static, every construction writes the same keys again
 * and overwrites earlier values with strings from the newest Context, so new resource strings only
 * appear after another instance is built.
 */
package elvonex.net.zenvotro.wincrm;

import android.content.Context;

import java.util.HashMap;

import elvonex.net.zenvotro.wincrm.R;

public class WinCRMConstant {

	public static final String WINCRM_PRELOAD_JSON = "bizres/json.txt";
	public static final String WINCRM_PRELOAD_CORDOVA = "web/version.txt";
	public static final String WINCRM_PRELOAD_VER = "bizres/version.txt";
	public static final String WINCRM_PRELOAD_IMG = "bizres/image.zip";
	
	public static final String WINCRM_LANDING_FC = "FC_0000";
	
	/**
	 * These values name database, Bundle and shared-preference fields. WINCRM_TREE_CODE,
	 * WINCRM_TITLE, WINCRM_FC, WINCRM_FV, WINCRM_CACHE, WINCRM_ACTION and WINCRM_BUNDLE are the
	 * keys Action501502503Process uses when it builds a notification's Bundle, so changing a value
	 * also changes what readers of that Bundle must look up.
	 */
	public static final String WINCRM_CACHE_DB = "mmbr_cache";
	public static final String WINCRM_PTREECODE = "ptreecode";
	public static final String WINCRM_DESC = "resdesc";
	public static final String WINCRM_DEFAULT = "dk";
	public static final String WINCRM_TITLE = "title";
	public static final String WINCRM_CACHE = "cache";
	public static final String WINCRM_TREE_CODE = "treecode";
	public static final String WINCRM_FC = "fccode";
	public static final String WINCRM_FV = "fvcode";
	public static final String WINCRM_BACK_FC = "backfc";
	public static final String WINCRM_BACK_FV = "backfv";
	public static final String WINCRM_IGNORE = "ignore";
	public static final String WINCRM_PFC = "pfc";
	public static final String WINCRM_BUNDLE = "bundledata";
	public static final String WINCRM_CHAT = "chat";
	public static final String WINCRM_ACTION = "action"; 
	
	public static final String WINCRM_STATUS_DB = "read";
	public static final String WINCRM_CHAT_TAG = "chatTag";
	
	public static final String WINCRM_EMBED = "embed";
	
	public static final String SHARED_KEY_NEWS_TREECODE = "key_news_treecode";

	public static final String WINCRM_EXTRA_PARAMS = "extra_params";

    /**
     * These action strings carry the full package name as a prefix, unlike the short keys above,
     * which keeps them apart from action strings of other apps.
     */
    public static final String ACTION_SHOW_HOME = "elvonex.net.zenvotro.wincrm.ACTION_SHOW_HOME";
    public static final String ACTION_SHOW_LEFTTAB = "elvonex.net.zenvotro.wincrm.ACTION_SHOW_LEFTTAB";
    public static final String ACTION_SHOW_PAGE = "elvonex.net.zenvotro.wincrm.ACTION_SHOW_PAGE";
    
    public static final String EXTRA_PAGE_INDEX = "page_index";
    
    /**
     * Shared-preference key; when its stored value is "1", Action501502503Process.buildBundle puts
     * "1" in the cache field instead of the resource's own cache value.
     */
    public static final String WINCRM_DEBUG_FLAG = "wincrm_debug_flag";
    
    public static final String WINCRM_PRE_APPVER = "wincrm_pre_appver";
    
    public static final String ENCRYPT_BIRES_KEY = "0123456789012345"
			+ "0123456789012345"
			+ "0123456789012345"
			+ "0123456789012345"
			+ "0123456789012345"
			+ "0123456789012345"
			+ "0123456789012345"
			+ "0123456789012345";
    
    /**
     * The map is public and static, so any class can read or change it directly, and it stays
     * empty until the constructor has run at least once. HashMap is not synchronized, so filling
     * it and reading it from different threads needs ordering from outside.
     */
    static public HashMap<String, String> mFcDesp = new HashMap<String, String>();
    
    /**
     * Every description is resolved through ctx.getString, so ctx must be able to load the app's
     * resources. The keys mix hyphen and underscore forms, and lookups must use exactly these
     * spellings.
     */
    public WinCRMConstant(Context ctx) {
    	mFcDesp.put("FC-2113-Registe", ctx.getString(R.string.FC_2113_Registration));
    	mFcDesp.put("FC-2132-ActiveUser", ctx.getString(R.string.FC_2132_ActiveUser));
    	mFcDesp.put("FC-2132-Registe", ctx.getString(R.string.FC_2132_Registe));
    	mFcDesp.put("FC-2132-ForgetPwd", ctx.getString(R.string.FC_2132_ForgetPwd));
    	mFcDesp.put("FC-2132-Login", ctx.getString(R.string.FC_2132_Login));
    	mFcDesp.put("FC-2121-GetVerifyCode", ctx.getString(R.string.FC_2121_GetVerifyCode));
    	mFcDesp.put("FC-2121-Active", ctx.getString(R.string.FC_2121_Active));
    	mFcDesp.put("FC-2142-GetVerifyCode", ctx.getString(R.string.FC_2142_GetVerifyCode));
    	mFcDesp.put("FC-2142-Ok", ctx.getString(R.string.FC_2142_GetVerifyCode));
    	mFcDesp.put("FC-2160-ResetPwd", ctx.getString(R.string.FC_2160_ResetPwd));
    	mFcDesp.put("FC-2200-ResetPwd", ctx.getString(R.string.FC_2200_ResetPwd));
    	mFcDesp.put("FC-2200-Ok", ctx.getString(R.string.FC_2200_Ok));
    	mFcDesp.put("FC-2200-Logout", ctx.getString(R.string.FC_2200_Logout));
    	mFcDesp.put("FC-2230-Logout", ctx.getString(R.string.FC_2230_Logout));
    	mFcDesp.put("FC-2300-Exchange", ctx.getString(R.string.FC_2300_Exchange));
    	mFcDesp.put("FC-2400-ExchangeRule", ctx.getString(R.string.FC_2400_ExchangeRule));
    	mFcDesp.put("FC-2420-ExchangeNow", ctx.getString(R.string.FC_2420_ExchangeNow));
    	mFcDesp.put("FC-2440-Commit", ctx.getString(R.string.FC_2440_Commit));
    	mFcDesp.put("FC-2440-Share", ctx.getString(R.string.FC_2440_Share));
    	mFcDesp.put("FC-2520-TryRule", ctx.getString(R.string.FC_2520_TryRule));
    	mFcDesp.put("FC-2520-Apply", ctx.getString(R.string.FC_2520_Apply));
    	mFcDesp.put("FC-2540-Commit", ctx.getString(R.string.FC_2540_Commit));
    	mFcDesp.put("FC-2540-Share", ctx.getString(R.string.FC_2540_Share));
    	mFcDesp.put("FC-3100-ClickShare", ctx.getString(R.string.FC_3100_ClickShare));
    	mFcDesp.put("FC-4210-ClickShare", ctx.getString(R.string.FC_4210_ClickShare));
    	mFcDesp.put("FC-7000-ClickVer", ctx.getString(R.string.FC_7000_ClickVer));
    	mFcDesp.put("FC-7000-ClickUA", ctx.getString(R.string.FC_7000_ClickUA));
    	mFcDesp.put("FC-7000-ClickWin", ctx.getString(R.string.FC_7000_ClickWin));
    	mFcDesp.put("FC_X002_SCAN", ctx.getString(R.string.FC_X002_SCAN));
    	mFcDesp.put("FC_X002_QUERY", ctx.getString(R.string.FC_X002_QUERY));
    	
    	mFcDesp.put("FC_B000", ctx.getString(R.string.FC_B000));
    	mFcDesp.put("FC_B100", ctx.getString(R.string.FC_B100));
    	mFcDesp.put("FC_B101", ctx.getString(R.string.FC_B101));
    	mFcDesp.put("FC_B102", ctx.getString(R.string.FC_B102));
    	mFcDesp.put("FC_B103", ctx.getString(R.string.FC_B103));
    	mFcDesp.put("FC_B104", ctx.getString(R.string.FC_B104));
    	mFcDesp.put("FC_B105", ctx.getString(R.string.FC_B105));
    	mFcDesp.put("FC_B110", ctx.getString(R.string.FC_B110));
    	mFcDesp.put("FC_B111", ctx.getString(R.string.FC_B111));
    	mFcDesp.put("FC_B112", ctx.getString(R.string.FC_B112));
    	
    	mFcDesp.put("FC_B201", ctx.getString(R.string.FC_B201));
    	mFcDesp.put("FC_B202", ctx.getString(R.string.FC_B202));
    	mFcDesp.put("FC_B203", ctx.getString(R.string.FC_B203));
    }
    
    /**
     * Returns the description stored under fc. It returns null when fc is not one of the keys put
     * by the constructor or when no instance has been built yet, and a null fc also yields null
     * because HashMap accepts null keys.
     */
    public String getFCDescription(String fc) {
    	return mFcDesp.get(fc);
    }
}
