/*
 * Notice records built on BaseModel. NoticeColumns names the field keys. getNotice finds one
 * record by id in the queryNotices() result. modifyContent stores the content and a replier id
 * taken from the "contact" JSON, and isAll tells whether content is filled in.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.model;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.frame.chat.helper.CommonUtils;

/**
 * 指通知
 */
public class NoticeModel extends BaseModel {

	public NoticeModel(Context context) {
		super(context);
	}

	/**
	 * _4Details is _all plus "contact", the JSON field that modifyContent reads to derive
	 * replierid. _4List leaves out content, bigurl and replierid.
	 */
	public static class NoticeColumns {
		public static final String _id = "id";
		public static final String _sender = "sender";
		public static final String _time = "time";
		public static final String _title = "title";
		public static final String _isTop = "istop";
		public static final String _brief = "brief";
		public static final String _content = "content";
		public static final String _smallUrl = "smallurl";
		public static final String _bigUrl = "bigurl";
		public static final String _replierId = "replierid";
		public static final String[] _all = { _id, _sender, _time, _title,
				_isTop, _brief, _content, _smallUrl, _bigUrl, _replierId };
		public static final String[] _4List = { _id, _sender, _time, _title,
				_smallUrl, _brief, _isTop };
		public static final String[] _4Details = { _id, _sender, _time, _title,
				_isTop, _brief, _content, _smallUrl, _bigUrl, _replierId,
				"contact" };
	}

	/**
	 * 根据id取得Notice
	 * 
	 * @param id
	 * @return
	 */
	public NoticeModel getNotice(String id) {
		// This is a linear scan in queryNotices() order, so the first record whose id equals the
		// argument is returned, and null means no match.
		for (BaseModel model : queryNotices()) {
			if (model.getField(NoticeColumns._id).equals(id)) {
				return (NoticeModel) model;
			}
		}
		return null;
	}

	/**
	 * 处理回复字段
	 */
	public boolean modifyContent() {
		String content = getField(NoticeColumns._content);
		String replierId = getField("contact");
		if (replierId != null) {
			// contact holds a JSON object whose "id" becomes the replier id, so {"id":"42"} gives
			// "42". If parsing fails, the raw contact text is written unchanged.
			try {
				replierId = new JSONObject(replierId)
						.getString("id");
			} catch (JSONException e) {
			}
		}
		Map<String, String> values = new HashMap<String, String>();
		values.put(NoticeColumns._content, content);
		values.put(NoticeColumns._replierId, replierId);
		return modify(values);
	}

	public boolean isAll(){

		// Content text, judged by CommonUtils.isStrEmpty, is the only thing checked, so a record
		// with content but empty other fields still counts.
		if (CommonUtils.isStrEmpty(getField(NoticeColumns._content))){

			return false;
		}else {

			return true;
		}
	}

}
