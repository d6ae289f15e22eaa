/*
 * Parses one strategy action from a JSON string into public fields. instance reads each known key
 * only when it is present, so absent keys keep the defaults declared below, and then computes a
 * start timestamp and a hash of the raw text. The pageType checks classify the action by mPageType
 * after parsing. Unlike the other models, it copies "type" straight into mType without comparing
 * it to an expected value, which lets G302StrategyModel group actions by that number.
 */
package net.zenvotro.winbase.parser.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import net.zenvotro.winbase.utils.CryptoUtils;
import net.zenvotro.winbase.utils.Utils;

import org.json.JSONObject;

public class ActionItemModel extends BaseModel {

	public final static String DEFAULT_ACTIONID = "0";

	/*
	 * 302定义的几个标签
	 */
	public final static String SACTIONID = "actionid";
	public final static String SDELAY    = "delay";
	public final static String SPERIOD   = "period";
	public final static String SEXTRAS   = "extras";
	public final static String SMSG      = "msg";
	public final static String SPAGE     = "page";
	private final static String SPAGETYPE = "pagetype";

	/**
	 * Stays "0" when the JSON has no actionid key.
	 */
	public String      mActionId   = DEFAULT_ACTIONID;        //默认是0
	public long        mDelay      = 0;               //延迟时间
	public long        mPeroid     = 0;               //执行周期
	/**
	 * Filled key by key from the extras object, and mStringExtras holds the same object serialized
	 * back to text.
	 */
	public HashMap<String, String> mExtras  = new HashMap<String, String>();          //附件
	public String      mStringExtras = "";
	public int         mExe        = 0;
	public String      mMsg        = null;            //提示文字
	public String      mPage       = "0";             //跳转的页面ID
	public String      mPageType   = "";              //动作类型 2:app中开放的内容页面 1:app中开放的页面 0:web页面类型 -1:表示无效动作
	public int         mPriority;                  //优先级
	public String      mExpiryDate;                //执行动作的过期时间
	public String      mReplaceTxt;                //替换之前的txt
	public String      mActionDate;                //动作下发的日期
	public long        mTimeStamp  = 0;           //该动作开始执行的时间戳
	public long        mRowId      = 0;
	public String      mHashCode   = null;

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("actionId:" + mActionId + "\r\n");
		buffer.append("delay" + mDelay + "\r\n");
		buffer.append("period" + mPeroid + "\r\n");
		buffer.append("extras:" + mStringExtras + "\r\n");
		buffer.append("exe" + mExe + "\r\n");
		buffer.append("msg" + mMsg + "\r\n");
		buffer.append("page" + mPage + "\r\n");
		buffer.append("pageType" + mPageType + "\r\n");
		buffer.append("priority" + mPriority + "\r\n");
		buffer.append("expireDate" + mExpiryDate + "\r\n");
		buffer.append("replace" + mReplaceTxt + "\r\n");
		buffer.append("actionDate" + mActionDate + "\r\n");
		buffer.append("timestamp" + mTimeStamp + "\r\n");
		buffer.append("rowid" + mRowId + "\r\n");
		buffer.append("hashcode" + mHashCode + "\r\n");
		return buffer.toString();
	}

	public boolean isPageTypeNOAction() {
		return "-1".equals(mPageType);
	}

	public boolean isPageTypeWeb() {
		return "0".equals(mPageType);
	}

	public boolean isPageTypeAppPage() {
		// Besides "1", any value that Utils.empty accepts counts as an app page; instance stores
		// "" when pagetype is missing.
		return Utils.empty(mPageType) || "1".equals(mPageType);
	}

	public boolean isPageTypeContent() {
		return "2".equals(mPageType);
	}

	/**
	 * Any exception is caught and printed, so a bad value stops parsing at that key and every
	 * later field keeps its default.
	 */
	public void instance(String res) {
		try {
			JSONObject js = new JSONObject(res);
			if (js.has(BaseModel.STYPE)) {
				mType = js.getInt(BaseModel.STYPE);
			}

			if (js.has(SACTIONID)) {
				mActionId = js.getString(SACTIONID);
			}

			if (js.has(SDELAY)) {
				mDelay = js.getLong(SDELAY);
			}
			
			// The empty-string check keeps getLong from throwing on "", which would otherwise skip
			// extras, msg, page and the timestamp.
			if (js.has(SPERIOD) && !TextUtils.isEmpty(js.getString(SPERIOD))) {
				mPeroid = js.getLong(SPERIOD); 
			}
			
			if (js.has(SEXTRAS) && !TextUtils.isEmpty(js.getString(SEXTRAS))) {
				// getJSONObject throws if extras holds a non-empty value that is not an object,
				// which ends the parse at this point.
				JSONObject object = js.getJSONObject(SEXTRAS);

				mStringExtras = object.toString();
				Iterator<?> it = object.keys();
				String key = null;
				while (it.hasNext()) {
					key = (String) it.next();
					mExtras.put(key, object.getString(key));
				}
			}

			if (js.has(SMSG)) {
				mMsg = js.getString(SMSG);
			}

			if (js.has(SPAGE)) {
				mPage = js.getString(SPAGE);
			}

			// optString does not throw, so a missing pagetype yields "" rather than an exception.
			mPageType = js.optString(SPAGETYPE, "");

			// delay is in seconds, so with delay 30 the action is due 30000 ms after parsing; with
			// no delay it is due at once.
			mTimeStamp = System.currentTimeMillis() + mDelay * 1000; // delay < seconds
			// Computed from the whole raw input text, not from the parsed fields.
			mHashCode = CryptoUtils.hashString(res);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
