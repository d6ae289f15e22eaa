/*
 * Requests a page of protocol-160 data for the logged-in user, parses it into an M160Result and
 * caches the raw reply per user and page. onRequestArgs resolves the user's mobile number through
 * customerId(), which also stores it in coustomerId. setLocalCache later uses that field to name
 * the cache table, so the request arguments must be built before onJsonResult runs. getLocalCache
 * reads a table named win160_ plus the given id, using the page string as the key.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.utils.Utils;
import net.zenvotro.winbase.utils.sql.SerialMap;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M160Result;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.utils.Json;

/**
 * 160协议类
 *
 */
public class WinProtocol160 extends MyProtocol {
	private String page = "0";
	private String coustomerId;
	public M160Result result = new M160Result();

	public WinProtocol160(int page) {
		super(160, false);
		this.page = "" + page;
	}

	public M160Result getResult() {
		return result;
	}

	@Override
	protected void onRequestArgs(JSONObject json) throws Exception {
		json.put("usr", customerId());
		if (Utils.notEmpty(page)) {
			json.put("curpage", page);
		}
	}

	/**
	 * Reads the mobile number fresh on each call and stores it for the cache table name used after
	 * the reply arrives.
	 */
	private String customerId() {
		coustomerId = UserManager.getUserManager(mContext).getUserInfo()
				.getMobileNum();
		return coustomerId;
	}

	@Override
	protected void onJsonResult(int errCode, String jsonText, String msg) {
		// Cleared first so that a parse failure leaves success false.
		result.success = false;
		if (errCode == 0) {
			try {
				Json.from(jsonText, result);
				result.success = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			setLocalCache(jsonText);
		}

	}

	/**
	 * 设置本地缓存
	 *
	 * @param jsonText
	 */
	private void setLocalCache(String jsonText) {
		// Uses one table per user, win160_ followed by the mobile number, with the page string as
		// the key, such as "0" for the default page.
		SerialMap map = new SerialMap(WinBase.getApplication(), "mmbr_cache",
				"win160_" + coustomerId);
		map.put(page, jsonText);
		map.close();
	}

	/**
	 * 获取本地缓存
	 *
	 * @param pageString
	 * @param coustomerId
	 * @return
	 */
	public static M160Result getLocalCache(String pageString,
			String coustomerId) {

		SerialMap map = new SerialMap(WinBase.getApplication(), "mmbr_cache",
				"win160_" + coustomerId);

		String text = map.get(pageString, null);

		// Returns null when the cached text cannot be parsed, and the map is closed in finally
		// either way.
		M160Result r = null;
		try {
			r = new M160Result();
			r.fromJson(text);
			r.success = true;
		} catch (Exception e) {
			r = null;
		} finally {
			map.close();
		}

		return r;
	}
}
