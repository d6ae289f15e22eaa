/*
 * Turns a server reply holding "notifications" and "messages" JSON arrays into stored notice and
 * message records, and builds the combined list shown to the user. refreshNotices unpacks and
 * saves each notice, then runs getNoticeMessages for the messages. getSortNotice reads stored data
 * back: getTopNotices loads every notice into mAllNotices, and getCommonNotices filters that same
 * cache, so it must run after getTopNotices. getChatMessages folds stored messages into one
 * ChatNoticeModel per chat, and sort orders the non-pinned entries newest first.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.model;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.frame.chat.helper.CommonUtils;
import elvonex.net.zenvotro.wincrm.frame.chat.pack.MessagePack;
import elvonex.net.zenvotro.wincrm.frame.chat.pack.NoticePack;

/**
 * 请求返回
 */
public class NoticesGetModel extends BaseModel {

	/**
	 * getTopNotices fills this cache and getCommonNotices reads it. Until getTopNotices has run it
	 * is null, and getCommonNotices returns null.
	 */
	private List<NoticeModel> mAllNotices;

	public NoticesGetModel(Context context) {
		super(context);
	}

	public static class NoticesGetColumns {
		public static final String _notifications = "notifications";
		public static final String _messages = "messages";
		public static final String _reply = "reply";
		public static final String[] _all = { _notifications, _messages };
	}

	/**
	 * 取得置顶的notice
	 * 
	 * @return
	 */
	public List<NoticeModel> getTopNotices() {
		mAllNotices = queryNotices();
		List<NoticeModel> notices = null;
		// Only an istop value of exactly "1" counts as pinned. Both an empty match and an empty
		// store give null rather than an empty list.
		if (mAllNotices != null && mAllNotices.size() > 0) {
			notices = new ArrayList<NoticeModel>();
			for (NoticeModel noticeModel : mAllNotices) {
				if (noticeModel.getField(NoticeModel.NoticeColumns._isTop).equals("1")) {
					notices.add(noticeModel);
				}
			}
			if (notices.size() <= 0) {
				notices = null;
			}
		}
		return notices;
	}

	/**
	 * 刷新Notice
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<NoticeModel> refreshNotices() throws Exception {
		List<NoticeModel> models = new ArrayList<NoticeModel>();
		String json = getField(NoticesGetModel.NoticesGetColumns._notifications);
		// Each element is unpacked by NoticePack into a new NoticeModel and saved at once. The
		// messages array is processed afterwards, but its result is dropped and only the notices
		// are returned.
		JSONArray jsonArray = new JSONArray(json);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject noticeJSON = jsonArray.getJSONObject(i);
			NoticeModel noticeModel = new NoticeModel(mContext);
			NoticePack np = new NoticePack(0);
			np.unpack(noticeModel, noticeJSON.toString());
			noticeModel.save();
			models.add(noticeModel);
		}
		getNoticeMessages();
		return models;
	}

	/**
	 * 不在置顶列表中的指通知
	 * 
	 * @return
	 */
	public List<NoticeModel> getCommonNotices() {
		List<NoticeModel> notices = null;
		if (mAllNotices != null && mAllNotices.size() > 0) {
			notices = new ArrayList<NoticeModel>();
			for (NoticeModel noticeModel : mAllNotices) {
				// This keeps everything in the cached list whose istop is not "1", so together
				// with getTopNotices it covers every cached notice once.
				if (!noticeModel.getField(NoticeModel.NoticeColumns._isTop).equals("1")) {
					notices.add(noticeModel);
				}
			}
			if (notices.size() <= 0) {
				notices = null;
			}
		}
		return notices;
	}

	/**
	 * 取得消息
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<MessageModel> getNoticeMessages() throws Exception {
		List<MessageModel> models = null;
		String json = getField(NoticesGetColumns._messages);
		// An absent or empty field, or an empty object or array written as "{}" or "[]", returns
		// null without touching storage.
		if (json == null || json.equals("") || json.equals("{}")
				|| json.equals("[]")) {
			return null;
		}
		models = new ArrayList<MessageModel>();
		JSONArray jsonArray = new JSONArray(json);

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject noticeJSON = jsonArray.getJSONObject(i);
			MessageModel messageModel = new MessageModel(mContext);
			MessagePack np = new MessagePack(0);
			np.unpack(messageModel, noticeJSON.toString());
			
			// For a contact message, the contact is saved only if no local record has its id. The
			// message gets chatId, chatName and a sendTime stamped with the local current time.
			if(messageModel.getField("messagetype").equals("contact")){
				ContactModel contactModel = messageModel.getContact();
				if(contactModel!= null){
					String contactID = contactModel.getField("id");
					ContactModel cm = new ContactModel(mContext);
					ContactModel cm1 = cm.query(contactID);
					if(cm1 == null){
						contactModel.save();
					}
					messageModel.setField("chatId", contactID);
					messageModel.setField("chatName", contactModel.getField("name"));
					String date = CommonUtils.getyyyyMMddHHmm(System.currentTimeMillis());
					messageModel.setField("sendTime", date);
				}
			}
			// For a discussion, the group id becomes chatId and sendTime is set to now, but
			// chatName is not set.
			if(messageModel.getField("messagetype").equals("discussion")){
				GroupModel g = messageModel.getGroup();
				if(g != null){
					messageModel.getContact();
					String gID = g.getField("id");
					String date = CommonUtils.getyyyyMMddHHmm(System.currentTimeMillis());
					messageModel.setField("sendTime", date);
					messageModel.setField("chatId", gID);
				}
			}
			// Every parsed message is saved, including ones of other types or whose contact or
			// group was missing.
			messageModel.save();
			models.add(messageModel);
		}
		return models;
	}

	/**
	 * 通过消息，形成聊天指通知
	 * 
	 * @return
	 */
	public List<ChatNoticeModel> getChatMessages() {
		List<MessageModel> models = queryMessages();
		List<ChatNoticeModel> models2 = null;
		HashMap<String, MessageModel> key_values = new HashMap<String, MessageModel>();

		// queryMessages order decides which message stands for each chat. For chatIds A, B, A the
		// map keeps the second A and B, which gives two chat notices.
		if (models != null && models.size() > 0) {
			for (MessageModel model : models) {

				String chatID = model.getField("chatId");
				/**
				 * 如果相同的chatID,后来的修改前面的，也就是后来的key和value会取代前面的。
				 */
				key_values.put(chatID, model);
			}
		}

		// 根据hashmap的特性，去除本地需要更新数据库中的相同chatId的数据
		Set<String> keys = key_values.keySet();
		if (keys != null && keys.size() > 0) {
			models2 = new ArrayList<ChatNoticeModel>();
			for (String key : keys) {
				// transferMsg2ChatMsg saves a notice or deletes the message each time it runs, and
				// it runs a second time to get the value that is added. HashMap key order is
				// unspecified, and getSortNotice sorts afterwards.
				if (transferMsg2ChatMsg(key_values.get(key)) != null) {
					models2.add(transferMsg2ChatMsg(key_values.get(key)));
				}
			}
		}

		return models2;
	}

	/**
	 * 根据消息生成缺省的聊天指通知
	 * 
	 * @param messageModel
	 * @return
	 */
	private ChatNoticeModel transferMsg2ChatMsg(MessageModel messageModel) {
		// Null is returned and the message is deleted from storage in four cases: it has no
		// chatId, it has no messageid, it is a contact message whose contact cannot be loaded, or
		// it is a discussion whose group is neither on the message nor found by chatId. Otherwise
		// the filled notice is saved and returned.
		ChatNoticeModel noticeModel = new ChatNoticeModel(mContext);

		if (!CommonUtils.isStrEmpty(messageModel
				.getField("messagetype"))) {
			noticeModel.setField("chatType",
					messageModel.getField("messagetype"));
		}

		if (!CommonUtils.isStrEmpty(messageModel
				.getField("chatId"))) {
			noticeModel.setField("targetId",
					messageModel.getField("chatId"));
		} else {

			messageModel.delete();
			return null;
		}

		if (!CommonUtils.isStrEmpty(messageModel
				.getField("messageid"))) {
			noticeModel.setField("lastestMsgId",
					messageModel.getField("messageid"));
		} else {
			messageModel.delete();
			return null;
		}

		if (!CommonUtils.isStrEmpty(messageModel.getField("content"))) {
			noticeModel.setField("lastestMsgContent",
					messageModel.getField("content"));
		}

		if (messageModel.getField("messagetype").equals("contact")) {
			ContactModel contactModel = messageModel.getContact();
			if (contactModel == null) {
				messageModel.delete();
				return null;
			}

			noticeModel.setField("lastestMsgSenderName",
					contactModel.getField("name"));
			if (!CommonUtils.isStrEmpty(messageModel
					.getField("headUrl"))) {
				noticeModel.setField("headUrl",
						messageModel.getField("headUrl"));
			} else {
				// When the message has no headUrl, the avatar comes from the largeheadurl field of
				// the stored contact detail.
				String ImageUrl = contactModel.queryContactD(
						contactModel.getField("id")).getField("largeheadurl");
				noticeModel.setField("headUrl",
						ImageUrl);
			}
		} else if (messageModel.getField("messagetype").equals(
				"discussion")) {
			GroupModel groupModel = messageModel.getGroup();
			if (groupModel != null) {
				noticeModel.setField("lastestMsgSenderName",
						groupModel.getField("name"));
				noticeModel.setField("headUrl", "2");
			} else {
				GroupModel m = new GroupModel(mContext);
				GroupModel g = m.query(messageModel.getField("chatId"));
				if (g != null) {
					noticeModel.setField("lastestMsgSenderName",
							g.getField("name"));
					noticeModel.setField("headUrl", "2");

				} else {
					messageModel.delete();
					return null;
				}
			}

		}

		// updateTime falls back from sendTime to the message's time field and then to the current
		// time, so each saved notice gets a value for sort to compare.
		if (!CommonUtils.isStrEmpty(messageModel.getField("sendTime"))) {
			noticeModel.setField("updateTime",
					messageModel.getField("sendTime"));
		} else if(!CommonUtils.isStrEmpty(messageModel.getField("time"))) {
			noticeModel.setField("updateTime",
					messageModel.getField("time"));
		} else {
			noticeModel.setField("updateTime",
					CommonUtils.getyyyyMMddHHmm(System.currentTimeMillis()));
		}

		noticeModel.save();

		return noticeModel;
	}

	/**
	 * 取得所有的指通知，用来显示列表
	 */
	public List<BaseModel> getSortNotice() {

		List<BaseModel> sort_notices = new ArrayList<BaseModel>();
		List<BaseModel> mixture_notices = new ArrayList<BaseModel>();

		try {
			// 取得置顶、普通指通知、聊天指通知
			List<NoticeModel> topNoticeModels = getTopNotices();
			List<NoticeModel> commonNoticeModels = getCommonNotices();
			List<ChatNoticeModel> chatNoticeModels = getChatMessages();

			// Pinned notices keep their stored order and are never sorted, and they stay ahead of
			// every other entry.
			if (topNoticeModels != null) {
				sort_notices.addAll(topNoticeModels);
			}

			if (commonNoticeModels != null) {
				mixture_notices.addAll(commonNoticeModels);
			}

			if (chatNoticeModels != null) {
				mixture_notices.addAll(chatNoticeModels);
			}

			// 将普通指通知和聊天指通知根据时间先后进行排序
			List<BaseModel> mixture_notices1 = sort(mixture_notices);

			// 置顶通知在前，其后为排序后的普通通知和聊天通知
			sort_notices.addAll(mixture_notices1);

		} catch (Exception e) {

			// Any exception, such as a non-numeric notice time inside sort, is logged. Whatever
			// was added so far is returned, which may be only the pinned notices or nothing.
			Log.e("getSortNotices error ", e.getMessage());
		}

		return sort_notices;

	}

	/**
	 * 删除聊天指通知，同时删除消息
	 * 
	 * @param chatNoticeModel
	 */
	public boolean delChatNoticeAndMessages(ChatNoticeModel chatNoticeModel) {

		boolean isDelSuc = false;

		String targetID = chatNoticeModel.getField("targetId");
		// Both deletes run, and the result is true only when the messages for targetId and the
		// notice were both removed.
		isDelSuc = deleteMessages(targetID);

		// 删除对应的消息后再删除指通知
		boolean isNoticeDelSuc = chatNoticeModel.delete();

		return isDelSuc && isNoticeDelSuc;
	}

	/**
	 * 
	 * 通知进行排序
	 * 
	 * @param list
	 * @return
	 */
	private List<BaseModel> sort(List<BaseModel> list) {
		// This is an exchange sort, newest first. For each i, j walks from the end down to i+1,
		// and positions i and j swap whenever item i is older. With times 5, 9, 7: at i=0, j=2
		// gives 7, 9, 5 and j=1 gives 9, 7, 5; at i=1, j=2 leaves the list as it is.
		for (int i = 0; i < list.size(); i++) {
			for (int j = list.size() - 1; j > i; j--) {
				BaseModel previous = list.get(i);
				BaseModel behind = list.get(j);

				long time_previous = 0;
				long time_behind = 0;

				/*
				 * 如果为相同的类型。
				 */
				if (previous instanceof ChatNoticeModel
						&& behind instanceof ChatNoticeModel) {
					// A chat notice is timed by parsing its updateTime. A chat notice at j with an
					// empty updateTime counts as the current time, so it moves forward.
					time_previous = CommonUtils
							.getLongFromyyyyMMddHHmmss(previous.getField("updateTime"));
					
					if(CommonUtils.isStrEmpty(behind.getField("updateTime"))){
						
						time_behind = System.currentTimeMillis();
						
					}else{
						time_behind = CommonUtils
								.getLongFromyyyyMMddHHmmss(behind.getField("updateTime"));
					}

					if (time_previous < time_behind) {
						// The swap removes and inserts at i, then at j. Because j is greater than
						// i, index j still holds behind after the first pair, and it is replaced
						// by the old item i.
						BaseModel temp = list.remove(i);
						list.add(i, behind);
						list.remove(j);
						list.add(j, temp);
					}
				}

				if (previous instanceof ChatNoticeModel
						&& behind instanceof NoticeModel) {
					time_previous = CommonUtils
							.getLongFromyyyyMMddHHmmss(previous.getField("updateTime"));
					// A notice's time field is parsed directly as a long, so a missing or
					// non-numeric value throws NumberFormatException out of sort.
					time_behind = Long.parseLong(behind
							.getField(NoticeModel.NoticeColumns._time));

					if (time_previous < time_behind) {
						BaseModel temp = list.remove(i);
						list.add(i, behind);
						list.remove(j);
						list.add(j, temp);
					}
				}

				if (previous instanceof NoticeModel
						&& behind instanceof ChatNoticeModel) {
					time_previous = Long.parseLong(previous
							.getField(NoticeModel.NoticeColumns._time));
					time_behind = CommonUtils
							.getLongFromyyyyMMddHHmmss(behind.getField("updateTime"));

					if (time_previous < time_behind) {
						BaseModel temp = list.remove(i);
						list.add(i, behind);
						list.remove(j);
						list.add(j, temp);
					}
				}

				if (previous instanceof NoticeModel
						&& behind instanceof NoticeModel) {
					time_previous = Long.parseLong(previous
							.getField(NoticeModel.NoticeColumns._time));
					time_behind = Long.parseLong(behind
							.getField(NoticeModel.NoticeColumns._time));

					if (time_previous < time_behind) {
						BaseModel temp = list.remove(i);
						list.add(i, behind);
						list.remove(j);
						list.add(j, temp);
					}
				}
			}
		}

		return list;
	}

	public boolean isNoticeNull(String noticeString) {

		boolean result = true;

		try {
			// The result is false only when the text parses as a JSON object whose notifications
			// array has at least one element. Invalid JSON, or a notifications field that is
			// missing or not an array, gives true.
			JSONObject jsonObject = new JSONObject(noticeString);
			JSONArray jsonArray = jsonObject
					.getJSONArray(NoticesGetColumns._notifications);
			int size = jsonArray.length();

			if (jsonArray != null && size > 0) {
				result = false;
			} else {
				result = true;
			}

		} catch (JSONException e) {
			result = true;
		}

		return result;
	}

}
