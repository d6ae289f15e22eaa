/*
 * Builds a paged protocol-157 request for the logged-in user, parses the reply into an M157Result
 * and keeps the raw reply text in a local SerialMap cache. onRequestArgs sends the user's mobile
 * number as usr, plus curpage and, when it is set, type. onJsonResult fills result when the error
 * code is 0 and writes the cache under the key page_user. The static getLocalCache reads that same
 * key back, so a caller passing the same page number and mobile number gets the last stored reply.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.utils.Utils;
import net.zenvotro.winbase.utils.sql.SerialMap;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M157Result;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.utils.Json;

/**
 * 157 协议请求
 *
 */
public class WinProtocol157 extends MyProtocol {
	public static final String TABNAME = "win157";
	/**
	 * Kept as a string because it goes straight into the request and into the cache key; page 2
	 * gives curpage "2" and a key of "2_" followed by the mobile number.
	 */
	private String page = "0"; // 分页控制搜索，从第几页开始
	/**
	 * Stays null with the one-argument constructor, so no type key is sent.
	 */
	private String type;
	public M157Result result = new M157Result();

	/**
	 * @param page 第几页搜索
	 */
	public WinProtocol157(int page) {
		super(157, false);
		this.page = "" + page;
	}

	public WinProtocol157(int page, int type) {
		super(157, false);
		this.page = "" + page;
		this.type = "" + type;
	}

	/**
	 * 获取当前登录用户的手机号码
	 *
	 * @return
	 */
	@Override
	protected String getUserId() {
		return UserManager.getUserManager(mContext).getUserInfo()
				.getMobileNum();
	}

	/**
	 * 获取返回的结果
	 *
	 * @return
	 */
	public M157Result getResult() {
		return result;
	}

	// 重用jsonobject构建请求参数
	@Override
	protected void onRequestArgs(JSONObject json) throws Exception {
		json.put("usr", getUserId());
		if (Utils.notEmpty(page)) {
			json.put("curpage", page);
		}
		if (Utils.notEmpty(type)) {
			json.put("type", type);
		}
	}

	// 返回文本方式结果处理
	@Override
	protected void onJsonResult(int errCode, String jsonText, String msg) {
		// Reset first so that a failed or unparsable reply leaves success false, even if an
		// earlier call had set it.
		result.success = false;
		if (errCode == 0) {
			try {
				Json.from(jsonText, result);
				result.success = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs even when parsing threw, so the cache holds the raw text of every reply with
			// error code 0.
			setLocalCache(jsonText);
		}
	}

	/**
	 * 设置本地缓存
	 *
	 * @param jsonText
	 */
	private void setLocalCache(String jsonText) {
		SerialMap map = new SerialMap(WinBase.getApplication(), "mmbr_cache",
				TABNAME);
		map.put(page + "_" + getUserId(), jsonText);
		map.close();
	}

	/**
	 * 获取本地缓存
	 *
	 * @param page
	 * @return
	 */
	public static M157Result getLocalCache(int page, String userId) {
		SerialMap map = new SerialMap(WinBase.getApplication(), "mmbr_cache",
				TABNAME);
		String text = map.get(page + "_" + userId, null);

		M157Result r = null;
		// Any exception while parsing the cached text yields null rather than a partly filled
		// result, and the map is closed in finally either way.
		try {
			r = new M157Result();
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
