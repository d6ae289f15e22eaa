/*
 * Builds, stores and sends chat messages over the socket manager, and classifies and stores
 * messages and replies that arrive from the server. send picks a builder by tag, baseSend adds the
 * shared fields, the resulting JSON is unpacked into this instance and saved, and only then is it
 * sent as action 530. Image tags also start a background upload whose outcome goes to the
 * PicPostListener. Incoming text goes through dealReback (open-chat view, which keeps only
 * messages for this instance's chatId) or dealReback4Notice (keeps every chat message), and
 * dealHistoryMsgs stores a batch of past messages. The sending path and the acknowledgement check
 * in isSuc must run on the same instance, because the match is made on its messageid field.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.mobileinfo.HardwareInfo;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.shared.WinBaseShared;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.ws.WsCallback;
import elvonex.net.zenvotro.wincrm.component.ws.WsManager;
import elvonex.net.zenvotro.wincrm.frame.chat.helper.CommonUtils;
import elvonex.net.zenvotro.wincrm.frame.chat.helper.JSONPackHelper;
import elvonex.net.zenvotro.wincrm.frame.chat.pack.ContactPack;
import elvonex.net.zenvotro.wincrm.frame.chat.pack.GroupPack;
import elvonex.net.zenvotro.wincrm.frame.chat.pack.MessagePack;
import elvonex.net.zenvotro.wincrm.frame.chat.receiver.MsgReceiverDealService;

public class MessageModel extends BaseModel {
	
	/**
	 * Values written to the status column: baseSend writes "0" on every outgoing message, isSuc
	 * writes "1" when a matching reply arrives, and dealHistoryMsgs writes "1" for the user's own
	 * past messages.
	 */
	public static final String MSG_NO_SEND_STATUS = "2";

	public static final String MSG_SEND_SUC_STATUS = "0";
	
	public static final String MSG_SEND_FAIL_STATUS = "-1";
	
	public static final String MSG_SENDING_STATUS = "1";
	
	/**
	 * Tags accepted by send: 0 and 1 send text, 4 and 3 send an image to a contact or a group.
	 * getMsgType returns 0, 1 or 2. Tag 2 falls to send's default branch, so no message is built
	 * and the failure toast is shown.
	 */
	public static final int CONTACT_MSG_TAG = 0;
    
	public static final int GROUP_MSG_TAG = 1;
	
	public static final int REPLY_MSG_TAG = 2;
    
	public static final int MEDIA_CONTACT_MSG_TAG = 4;
    
	public static final int MEDIA_GROUP_MSG_TAG = 3;
	
	/**
	 * Codes returned by dealMsg, dealReback and dealReback4Notice. Incoming-message results (2 to
	 * 7, or -1) never clash with the send-reply results 0 and 1, so callers can tell the two kinds
	 * apart by value alone.
	 */
	public static final int MESSAGE_NEW_CONTACT_CHATMSG = 7;
    
	public static final int MESSAGE_NEW_GROUP_CHATMSG = 6;
    
	public static final int MESSAGE_NEW_CONTACT = 3;
    
	public static final int MESSAGE_GROUP_CHATMSG = 5;
    
	public static final int MESSAGE_NEW_NOTICE = 2;
    
	public static final int MESSAGE_CONTACT_CHATMSG = 4; 
	
	public static final int MESSAGE_GET_FAIL = -1;
    
	public static final int MESSAGE_SUC_BACK = 0;
    
	public static final int MESSAGE_FAIL_BACK = 1;
	
	/**
	 * Values of the messagetype column, which getMsgType compares against.
	 */
	public static final String MSG_CONTACT_TYPE = "contact";

	public static final String MSG_REPLY_TYPE = "reply";

	public static final String MSG_GROUP_TYPE = "discussion";
	
	/**
	 * Intent extra key, set to true on the service intents that dealReback4Notice starts after it
	 * has saved the message.
	 */
	public static final String IS_SAVE = "isSave";

	/**
	 * Made per instance in the constructor. Used for outgoing messages, receipts and callback
	 * registration.
	 */
	private final WsManager mSendManager;

	private WsCallback mCallback;
	
	/**
	 * Read from the upload thread started by postPic, so a listener set after send may still be
	 * the one that gets notified.
	 */
	PicPostListener listener ;
	
	public static class MessageColumns {
		public static final String _messageid = "messageid";
		public static final String _user = "user";
		public static final String _chatId = "chatId";
		public static final String _sendTime = "sendTime";
		public static final String _isRead = "isRead";
		public static final String _isSend = "isSend";
		public static final String _msgType = "messagetype";
		public static final String _chatType = "chattype";
		public static final String _status = "status";
		public static final String _headUrl = "headUrl";
		public static final String _content = "content";
		public static final String _format = "format";
		public static final String _contact = "contact";
		public static final String _time = "time";
		public static final String _discussion = "discussion";	
		public static final String _reply = "reply";
		public static final String _chatName = "chatName";
		public static final String _globalMsgId = "globalMsgId";
		public static final String _imageurl = "imgurl";

		/**
		 * init seeds only these columns; chattype, globalMsgId and imgurl are not included.
		 */
		public static final String[] _all = { _messageid, _user, _chatId,
				_sendTime, _isRead, _isSend, _msgType, _status, _headUrl,
				_content, _format, _contact, _time, _discussion, _reply,
				_chatName };
		public static final String[] _4List = { _messageid,  _msgType,
				_content,  _format, _contact, _discussion,
			    _reply,_time};

	}

	public MessageModel(Context context) {
		super(context);
		// The manager must exist before init and any send, so it is created first.
		mSendManager = WsManager.newInstance(mContext);
		init();
	}
	
	// initialize the values
	private void init() {
		// Starts every column in _all as an empty string, so equals checks such as the ones in
		// getMsgType and isMine read "" on a fresh message.
		for (String key : MessageColumns._all) {
			setField(key, "");
		}
	}

	/**
	 * 获取所有的接口类型的message
	 * 
	 * @param type
	 * @return List<MessageModel>
	 */
	public List<MessageModel> queryType(String type) {
		// Returns null, not an empty list, when nothing of that type is stored.
		List<BaseModel> list = queryTypeMessages(type);
		List<MessageModel> listResult = null;
		if (list != null && list.size() > 0) {
			listResult = new ArrayList<MessageModel>();
			for (BaseModel model : list) {
				listResult.add((MessageModel) model);
			}
		}
		return listResult;
	}
	
	/**
	 * Keeps the messages whose chatId equals the given id. Null is passed through when queryType
	 * found nothing, while no match gives an empty list.
	 */
	public List<MessageModel> queryType(String type,String chatId) {
		List<MessageModel> listQ = queryType(type);
		List<MessageModel> result = null;
		if (listQ != null) {
			result = new ArrayList<MessageModel>();
			for (MessageModel msg : listQ) {
				String id = msg.getField(MessageColumns._chatId);
				if (id.equals(chatId)) {
					result.add(msg);
				}
			}
		}
		return result;
	}

	/**
	 * 通过id获取消息实例
	 * 
	 * @param id
	 * @return MessageModel
	 */
	public MessageModel getMessage(String id) {
		return queryMsg(id);
	}

	/**
	 * 判定当前消息是否已被存储
	 * 
	 * @param id
	 * @return boolean
	 */
	public boolean exist(String id) {
		// True only when a message with this id is already stored locally.
		return getMessage(id) == null ? false : true;
	}

	/**
	 * 如果是群消息则返回组模型
	 * 
	 * @return GroupModel
	 */
	public GroupModel getGroup() {
		// Returns null when the discussion field is empty, "{}" or "[]". Otherwise it also
		// overwrites this message's chatId and chatName with the group's id and name. That happens
		// even if unpacking failed and only a toast was shown, in which case the fields come from
		// a partly filled group.
		GroupModel groupModel = new GroupModel(mContext);
		String group = getField(MessageColumns._discussion);
		if (group != null && !group.equals("") && !group.equals("{}") && !group.equals("[]")) {
			GroupPack pack = new GroupPack(0);
			try {
				pack.unpack(groupModel, group);
			} catch (Exception e) {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			setField(MessageColumns._chatId, groupModel
					.getField(GroupModel.GroupColumns._id));
			setField(MessageColumns._chatName, groupModel
					.getField(GroupModel.GroupColumns._name));
		} else {
			groupModel = null;
		}
		return groupModel;
	}

	/**
	 * 个人消息获取联系人实例
	 * 
	 * @return ContactModel
	 */
	public ContactModel getContact() {
		// Same contract as getGroup, but for the contact field: it returns null on empty input and
		// copies the contact's id and name into chatId and chatName. Calling getGroup after it
		// lets the group values win.
		ContactModel contactModel = new ContactModel(mContext);
		String contacts = getField(MessageColumns._contact);
		if (contacts != null && !contacts.equals("") && !contacts.equals("{}") && !contacts.equals("[]")) {
			ContactPack pack = new ContactPack(ContactPack.PackTag._4List);
			try {
				pack.unpack(contactModel, contacts);
			} catch (Exception e) {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			setField(MessageColumns._chatId, contactModel
					.getField("id"));
			setField(MessageColumns._chatName, contactModel
					.getField("name"));
		} else {
			contactModel = null;
		}
		return contactModel;
	}

	/**
	 * 获取消息的类型：个人，群组，同事
	 * 
	 * @return int
	 */
	public int getMsgType() {
		// For example, messagetype "discussion" gives 1, and an empty or unknown value gives -1.
		return getField(MessageColumns._msgType).equals(MSG_CONTACT_TYPE) ? CONTACT_MSG_TAG
				: getField(MessageColumns._msgType).equals(MSG_GROUP_TYPE) ? GROUP_MSG_TAG
						: getField(MessageColumns._msgType).equals(MSG_REPLY_TYPE) ? REPLY_MSG_TAG
								: -1;
	}

	/**
	 * 通过msgType选择发送的类型
	 * 
	 * @param msgTag
	 * @param toModel
	 * @param content
	 */
	public void send(int msgTag, BaseModel toModel, String content) {
		// Example: send(CONTACT_MSG_TAG, contact, "hi") builds a text message through chatMsg and
		// baseSend, fills this instance from it, saves it, and then sends it if the socket is
		// usable.
		String msg = null;
		switch (msgTag) {
		case CONTACT_MSG_TAG:
			ContactModel contact = (ContactModel) toModel;
			msg = chatMsg(contact, content);
			break;
		case GROUP_MSG_TAG:
			GroupModel group = (GroupModel) toModel;
			msg = discussMsg(group, content);
			break;
		// The upload thread starts before the message is packed and runs alongside the socket
		// send. A packing failure therefore does not stop the upload.
		case MEDIA_GROUP_MSG_TAG:
			postPic(toModel, content);
			GroupModel groupMulti = (GroupModel) toModel;
			msg = discussMultiMsg(groupMulti, content);
			break;
		case MEDIA_CONTACT_MSG_TAG:
			postPic(toModel, content);
			ContactModel contactMulti = (ContactModel) toModel;
			msg = chatMultiMsg(contactMulti, content);
			break;

		default:
			break;
		}
		// A null msg comes from an unknown tag or from a builder that swallowed an exception. Both
		// are reported with the network-failure text and nothing is saved.
		if (msg == null) {
			Toast.makeText(mContext, R.string.network_failure_promote, Toast.LENGTH_SHORT).show();
			return;
		}
		// Unpacking into this gives the instance the generated messageid that isSuc later matches.
		// The message is saved before the validity check, so it stays stored even when the socket
		// is down.
		MessagePack messagePack = new MessagePack(1);
		try {
			messagePack.unpack(this, msg);
			save();
		} catch (Exception e) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (mSendManager.isValid()) {
			mSendManager.sendUpdate(ParserConstants.ACTION_TYPE_530_SEND_MESSAGE, msg);
		} else {
			Toast.makeText(mContext, R.string.network_failure_promote, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void setPostListener(PicPostListener listener) {
		this.listener = listener;
	}
	/**
	 * Uploads the image at local path content on a new thread, with the recipient's id and name
	 * and the image size as form data.
	 */
	private void postPic(final BaseModel model,final String content){
		//开启一个线程post图片
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object > map = new HashMap<String, Object>();
				map.put("usertype", "internal");
				
				// The file is decoded only to read its width and height. If it cannot be decoded
				// the thread ends and the listener is never called.
				Bitmap bitMap = BitmapFactory.decodeFile(content);
				if (bitMap == null) {
					return;
				}
				int imgwidth = bitMap.getWidth();
				int imgheight = bitMap.getHeight();
				  map.put("imgwidth", imgwidth+"");
				  map.put("imgheight", imgheight+"");
				  // Keeps the leading slash, so "/sdcard/pics/a.jpg" gives "/a.jpg".
				  String subString = content.substring(content.lastIndexOf("/"));
				 map.put("uploadFile", subString);
				  JSONObject jsonObject = new JSONObject();
				String result = null;
				// Any model that is not a ContactModel is treated as a GroupModel.
				if(model instanceof ContactModel){
					map.put("messagetype", "contact");
					try {
						jsonObject.put("id", ((ContactModel)model).getField("id"));
						jsonObject.put("name", ((ContactModel)model).getField("name"));
					} catch (JSONException e) {
					}
					
					map.put("contact", jsonObject);
					JSONPackHelper jsonPack = new JSONPackHelper();
					try {
						result = jsonPack.pack(0, map);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					map.put("messagetype", "discussion");
					try {
						jsonObject.put(GroupModel.GroupColumns._id,((GroupModel)model).getField(GroupModel.GroupColumns._id));
						jsonObject.put(GroupModel.GroupColumns._name, ((GroupModel)model).getField(GroupModel.GroupColumns._name));
					} catch (JSONException e) {
					}
					map.put("discussion", jsonObject);
					JSONPackHelper jsonPack = new JSONPackHelper();
					try {
						result = jsonPack.pack(0, map);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
				// If packing failed above, result is still null when it is passed on here.
				SyncRequest requesterHelper = new SyncRequest(mContext);
				String msg = requesterHelper.requestPic(329, content,result);
				// With no response or no listener there is nothing to report, and the reply is not
				// parsed.
				if (msg == null || listener == null) {
					return;
				}
				try {
					JSONObject jsonObj = new JSONObject(msg);
					// Only a "msg" value of exactly "success" counts as success; any other value
					// reports "fail". A reply without a "msg" key throws, is caught below, and
					// reports nothing. postStatus runs on this worker thread, not the UI thread.
					if (jsonObj.getString("msg").equals("success")) {
						listener.postStatus("success");
					}else{
						listener.postStatus("fail");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
		
	}

	/**
	 * Returns whatever BaseModel.modify reports for changing only the status column.
	 */
	public boolean modifyStatus(String status) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put(MessageColumns._status, status);
		return modify(maps);
	}

	public boolean isMine() {
		// "1" is written by baseSend for outgoing messages and by dealHistoryMsgs when the sender
		// is the logged-in account.
		return getField(MessageColumns._isSend).equals("1") ? true : false;
	}

	/**
	 * 根据服务器返回的数据分类
	 * 
	 * @param str
	 * @return int
	 */
	public int dealReback(String str) {
		// Null input or text that is not JSON gives -1. Text with a "type" key is an incoming
		// message handled by dealMsg; any other text is treated as a reply to a send and checked
		// by isSuc.
		int result = -1;
		try {
			if (str == null)
				return result;
			JSONObject jsonToClient = new JSONObject(str);
			/**
			 * 如果包含type则为接收的消息，回传接收消息的messageid
			 * 否则为发送消息的回传
			 */
			if (jsonToClient.has("type")) {
				result = dealMsg(str);
			} else {
				if(isSuc(str)){
					result = MESSAGE_SUC_BACK;
				}else{
					result = MESSAGE_FAIL_BACK;
				}
			}
		} catch (JSONException e) {
		}
		return result;
	}
	/**
	 * 存储消息的基本信息
	 * 
	 * @param param
	 * @return String
	 * @throws Exception
	 */
	private String baseSend(Map<String, Object> param) throws Exception {
		// A fresh UUID each call, so every outgoing message gets its own id, which the server
		// reply is later matched on.
		param.put(MessageColumns._messageid, UUID.randomUUID().toString());
		// Type "530" marks the packet as an outgoing chat message, matching the action send uses.
		param.put("type", "530");
		param.put("actionid", "0");
		param.put("delay", "1200");
		param.put(MessageColumns._status, "0");
		// Time is stamped on the device when the message is built, at minute precision.
		param.put(MessageColumns._sendTime, CommonUtils.getyyyyMMddHHmm(System.currentTimeMillis()));
		param.put(MessageColumns._chatName, "我");
		param.put(MessageColumns._isSend, "1");
		String user = WinBaseShared.getShared(mContext, "nick");
		param.put(MessageColumns._user, user);
		param.put("imei", new HardwareInfo(mContext).getIMEI());
		JSONPackHelper jsonPackHelper = new JSONPackHelper();
		return jsonPackHelper.pack(0, param);
	}
	/**
	 * pack 组多媒体消息
	 * @param contact 联系人
	 * @param content 多媒体地址
	 * @return String
	 */
	private String chatMultiMsg(ContactModel contact, String content) {
		// The four builders differ only in the target key (contact or discussion) and in format
		// (image with a file path as content, or text). Each returns null if any step throws.
		Map<String, Object> param = new HashMap<String, Object>();
		String msg = null;
		try {
			// Relies on the model's toString producing a JSON object. Otherwise the exception is
			// swallowed and send gets null.
			String contactString = contact.toString();
			JSONObject jsonContact = new JSONObject(contactString);
			param.put(MessageColumns._contact, jsonContact);
			param.put(MessageColumns._content, content);
			param.put("confirmtype", "chatmessage");
			param.put(MessageColumns._format, "image");
			param.put(MessageColumns._msgType, "contact");
			param.put(MessageColumns._chatId, contact.getField("id"));
			msg = baseSend(param);
		} catch (Exception e) {
		}
		return msg;
	}

	/**
	 * pack 组多媒体消息
	 * @param contact 群组
	 * @param content 多媒体地址
	 * @return String
	 */
	private String discussMultiMsg(GroupModel contact, String content) {
		// Image message to a group; the group's JSON goes under discussion and the image path is
		// the content.
		Map<String, Object> param = new HashMap<String, Object>();
		String msg = null;
		try {
			String contactString = contact.toString();
			JSONObject jsonContact = new JSONObject(contactString);
			param.put(MessageColumns._discussion, jsonContact);
			param.put(MessageColumns._content, content);
			param.put("confirmtype", "chatmessage");
			param.put(MessageColumns._format, "image");
			param.put(MessageColumns._msgType, "discussion");
			param.put(MessageColumns._chatId, contact.getField("id"));
			msg = baseSend(param);
		} catch (Exception e) {
		}
		return msg;
	}

	/**
	 * pack 组普通消息
	 * @param contact 联系人
	 * @param content 消息内容
	 * @return String
	 */
	private String chatMsg(ContactModel contact, String content) {
		// Text message to a single contact; chatId is set to the contact's id.
		Map<String, Object> param = new HashMap<String, Object>();
		String msg = null;
		try {
			String contactString = contact.toString();
			JSONObject jsonContact = new JSONObject(contactString);
			param.put(MessageColumns._contact, jsonContact);
			param.put(MessageColumns._content, content);
			param.put("confirmtype", "chatmessage");
			param.put(MessageColumns._format, "text");
			param.put(MessageColumns._msgType, "contact");
			param.put(MessageColumns._chatId, contact.getField("id"));
			msg = baseSend(param);
		} catch (Exception e) {
		}
		return msg;
	}

	/**
	 * pack 组发送普通消息
	 * @param group 是群组实例
	 * @param content 消息内容
	 * @return String
	 */
	private String discussMsg(GroupModel group, String content) {
		// Text message to a group. Unlike the other builders it logs the failure before returning
		// null.
		Map<String, Object> param = new HashMap<String, Object>();
		String msg = null;
		try {
			String contactString = group.toString();
			JSONObject jsonGroup = new JSONObject(contactString);
			param.put(MessageColumns._discussion, jsonGroup);
			param.put(MessageColumns._content, content);
			param.put("confirmtype", "chatmessage");
			param.put(MessageColumns._format, "text");
			param.put(MessageColumns._msgType, "discussion");
			param.put(MessageColumns._chatId, group.getField(GroupModel.GroupColumns._id));
			msg = baseSend(param);
		} catch (Exception e) {
			Log.e("sendMessages", e.getMessage());
		}
		return msg;
	}
	
	/**
	 * Handles incoming text. Type 531 chat messages are kept only when they belong to the chat
	 * held in this instance's chatId; others are broadcast. 533 and 534 are always broadcast. Any
	 * exception is shown as a toast and gives -1.
	 */
	private int dealMsg(String str) {
		int result = -1;
		try {
			JSONObject jsonObject = new JSONObject(str);
			String type = jsonObject.getString("type");
			// On the new model, getContact and then getGroup overwrite chatId and chatName, so for
			// a group message the group's values are the ones left.
			if (type.equals("531")) {
				MessageModel model = new MessageModel(mContext);
				MessagePack messagePack = new MessagePack(0);
				messagePack.unpack(model, str);
				String time = jsonObject.getString(MessageColumns._time);
				Log.e("time", time);
				// The server's time is read and logged, but the stored send time is the local
				// receive time.
				model.setField(MessageColumns._sendTime, CommonUtils.getyyyyMMddHHmm(System.currentTimeMillis()));
				// The sender is stored locally the first time it is seen.
				ContactModel contact = model.getContact();
				if (!contact.isSave())
					contact.save();
				GroupModel group = model.getGroup();
				if (group == null) {
					if (!CommonUtils.isStrEmpty(contact.getField("id"))) {
						// An empty chatId on this instance means no chat is open, so the message
						// is broadcast instead of stored.
						if (!CommonUtils.isStrEmpty(getField(MessageColumns._chatId))) {
							String id = contact.getField("id");
							contact = queryContact(id);
								// A message from the open contact is acknowledged with a 532
								// receipt, given the stored contact's large head URL, saved, and
								// reported as 4. A message from anyone else is only broadcast
								// within this app's package and reported as 7.
								if (id .equals(getField(MessageColumns._chatId))) {
									sendRebackServerMsg(
											"chatmessage",
											model.getField(MessageColumns._messageid));
									String headUrl = contact.getField("largeheadurl");
									model.setField(MessageColumns._headUrl, headUrl);
									model.save();
									return MESSAGE_CONTACT_CHATMSG;
								} else {
									Intent intent = new Intent();
									intent
											.setAction("elvonex.net.zenvotro.wincrm.ACTION_WS_MSG_RECEIVED");
									intent.putExtra("msg", str);
									intent.setPackage(mContext.getPackageName());
									mContext.sendBroadcast(intent);
									return MESSAGE_NEW_CONTACT_CHATMSG;
								}
						} else {
							Intent intent = new Intent();
							intent
									.setAction("elvonex.net.zenvotro.wincrm.ACTION_WS_MSG_RECEIVED");
							intent.putExtra("msg", str);
							intent.setPackage(mContext.getPackageName());
							mContext.sendBroadcast(intent);
							return MESSAGE_NEW_CONTACT_CHATMSG;
						}
					}
				} else {
					// If either id is empty, a group message falls through to the 533/534 checks,
					// neither matches, and the result is -1.
					if (!CommonUtils
							.isStrEmpty(group.getField(GroupModel.GroupColumns._id))
							&& !CommonUtils.isStrEmpty(getField(MessageColumns._chatId))) {
						String id = group.getField(GroupModel.GroupColumns._id);
						String chatID = getField(MessageColumns._chatId);
						// Reloads the sender so their name and head URL come from the local store.
						contact = queryContact(contact.getField("id"));
							if (id.equals(chatID)) {
								sendRebackServerMsg(
										"chatmessage",
										model.getField(MessageColumns._messageid));
								// For group messages the shown name is the sender's, which
								// replaces the group name that getGroup set.
								String chatName = contact
										.getField("name");
								model.setField(MessageColumns._chatName,
										chatName);
								String headUrl = contact.getField("largeheadurl");		
								model.setField(MessageColumns._headUrl, headUrl);
								model.save();
								return MESSAGE_GROUP_CHATMSG;
							} else {
								Intent intent = new Intent();
								intent.setAction("elvonex.net.zenvotro.wincrm.ACTION_WS_MSG_RECEIVED");
								intent.putExtra("msg", str);
								intent.setPackage(mContext.getPackageName());
								mContext.sendBroadcast(intent);
								return MESSAGE_NEW_GROUP_CHATMSG;
							}
					}
				}
			}
			// Notices and new-contact events are never stored here; the raw text is broadcast and
			// the code is returned.
			if (type.equals("533")) {
				Intent intent = new Intent();
				intent
						.setAction("elvonex.net.zenvotro.wincrm.ACTION_WS_MSG_RECEIVED");
				intent.putExtra("msg", str);
				intent.setPackage(mContext.getPackageName());
				mContext.sendBroadcast(intent);
				result = MESSAGE_NEW_NOTICE;
			}
			if (type.equals("534")) {
				Intent intent = new Intent();
				intent
						.setAction("elvonex.net.zenvotro.wincrm.ACTION_WS_MSG_RECEIVED");
				intent.putExtra("msg", str);
				intent.setPackage(mContext.getPackageName());
				mContext.sendBroadcast(intent);
				result = MESSAGE_NEW_CONTACT;
			}
		} catch (Exception e) {
			if (e != null){
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}
	
	/**
	 * True only when the reply's messageid equals this instance's own messageid. In that case the
	 * status is also set to MSG_SENDING_STATUS, so only the instance that sent the message can
	 * match its reply.
	 */
	public boolean isSuc(String result) {
		boolean b = false;
		if (!CommonUtils.isStrEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("messageid")) {
					String messageid = jsonObject.getString(MessageColumns._messageid);
					if (messageid.equals(getField(MessageColumns._messageid))) {
						modifyStatus(MSG_SENDING_STATUS);
						b = true;
					}
				}
			} catch (JSONException e) {
				Log.e("message send suc", e.getMessage());
			}
		}
		return b;
	}
	/**
	 * post接收到的消息的messageid到服务器
	 * @param type
	 * @param values
	 */
	private void sendRebackServerMsg(String type, String values) {
		// Builds a 532 receipt that tells the server which incoming message was received.
		JSONObject toServerMsg = new JSONObject();
		try {
			toServerMsg.put("type", "532");
			toServerMsg.put("confirmtype", type);
			toServerMsg.put("messageid", values);
		} catch (JSONException e) {
		}
		// Sent without checking isValid, unlike send.
		mSendManager.sendUpdate(ParserConstants.ACTION_TYPE_532_MESSAGE_RECIPTION, toServerMsg.toString());
	}
	
	/**
	 * Expects JSON shaped like {"messages":[...]}. Each entry is stored under the given chatId and
	 * msgType, and entries whose messageid already exists are skipped with a toast. Any exception
	 * ends the loop silently, so the entries before it stay saved.
	 */
	public void dealHistoryMsgs(String messages, String chatId, String msgType) {
		try {
			JSONObject jsonObject = new JSONObject(messages);
			JSONArray array = jsonObject.getJSONArray("messages");
			int len = array.length();
			AccountHelper account = AccountHelper.getInstance(mContext);
			String selfId = account.getUserName();
			MessagePack messagePack;
			if (array != null && array.length() > 0) {
				for (int index = 0; index < len; index++) {
					MessageModel msgNew = new MessageModel(mContext);
					JSONObject jsonObj = array.getJSONObject(index);
					messagePack = new MessagePack(0);
					messagePack.unpack(msgNew, jsonObj.toString());
					ContactModel contact = msgNew.getContact();
					contact = contact.queryContactD(contact.getField("id"));
					// Replaces the chatId that getContact just copied from the sender.
					msgNew.setField(MessageColumns._chatId, chatId);
					// The sender counts as the user when the contact id equals the account user
					// name. Those messages are marked as sent, named "我" and given status "1".
					if (contact.getField("id").equals(selfId)) {
						msgNew.setField(MessageColumns._isSend, "1");
						msgNew.setField(MessageColumns._chatName, "我");
						msgNew.setField(MessageColumns._status, "1");
					} else {
						msgNew.setField(MessageColumns._chatName, contact
								.getField("name"));
					}
					msgNew.setField(MessageColumns._msgType, msgType);
					String time = CommonUtils.getTime(msgNew.getField(MessageColumns._time));
					msgNew.setField(MessageColumns._sendTime, time);
					String headUrl = contact.getField("largeheadurl"); 
					msgNew.setField(MessageColumns._headUrl, headUrl);
					// Duplicate check is on messageid against the local store, so replaying the
					// same history saves each message once.
					if (!exist(msgNew.getField(MessageColumns._messageid))) {
						msgNew.save();
					} else {
						Toast.makeText(mContext, R.string.msg_exist, Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (JSONException e) {
		} catch (Exception e) {
		}
	}
	
	/**
	 * remove the send-callback
	 */
	public void removeCallback() {
		if (mSendManager != null) {
			// Clears the handler for incoming-message action 531 on this instance's manager only.
			mSendManager.setCallback(ParserConstants.ACTION_TYPE_531_RECV_MESSAGE, null);
		}
	}
	
	/**
	 * set the send-callback if need
	 * 
	 * @param callback
	 */
	public void setCallback(WsCallback callback) {
		// Registers the callback for incoming-message action 531, not for send replies.
		this.mCallback = callback;
		mSendManager.setCallback(ParserConstants.ACTION_TYPE_531_RECV_MESSAGE, mCallback);
	}

	/**
	 * Like dealMsg but with no open-chat check. Every 531 message of type contact or discussion is
	 * acknowledged, saved as unread (isRead "0") and passed to MsgReceiverDealService, returning 7
	 * or 6. Other 531 types, missing keys and exceptions give -1 silently.
	 */
	public int dealReback4Notice(String str) {
		int result = -1;
		try {
			JSONObject jsonObject = new JSONObject(str);
			if (jsonObject.has("type")) {
				String type = jsonObject.getString("type");
				if (type.equals("531")) {
					MessageModel model = new MessageModel(mContext);
					MessagePack messagePack = new MessagePack(0);
					messagePack.unpack(model, str);
					String time = jsonObject.getString(MessageColumns._time);
					Log.e("time", time);
					model.setField(MessageColumns._sendTime, CommonUtils.getyyyyMMddHHmm(System.currentTimeMillis()));
					String msgType = model.getField(MessageColumns._msgType);
					// The receipt goes out before any local lookup or save, so it is sent even if
					// a later step throws.
					if (msgType.equals("contact")) {
						sendRebackServerMsg(
								"chatmessage",
								model.getField(MessageColumns._messageid));
						ContactModel contact = model.getContact();
						contact = contact.queryContactD(contact.getField("id"));
						model.setField(MessageColumns._chatId, contact.getField("id"));
						model.setField(MessageColumns._chatName, contact.getField("name"));
						model.setField(MessageColumns._headUrl, contact.getField("largeheadurl"));
						model.setField(MessageColumns._isRead, "0");
						model.save();
						// The service gets the raw text plus IS_SAVE=true after the message has
						// been saved.
						Intent intent = new Intent(mContext,MsgReceiverDealService.class);
						intent.putExtra(IS_SAVE, true);
						intent.putExtra("msg", str);
						mContext.startService(intent);
						return MESSAGE_NEW_CONTACT_CHATMSG;
					} else if (msgType.equals("discussion")) {
						sendRebackServerMsg(
								"chatmessage",
								model.getField(MessageColumns._messageid));
						GroupModel group = model.getGroup();
						ContactModel contact = model.getContact();
						// For group messages chatId comes from the group, while chatName and head
						// URL come from the sender.
						contact = contact.queryContactD(contact.getField("id"));
						model.setField(MessageColumns._chatId, group
								.getField(GroupModel.GroupColumns._id));
						model.setField(MessageColumns._chatName, contact
								.getField("name"));
						model.setField(MessageColumns._headUrl, contact.getField("largeheadurl"));		
						model.setField(MessageColumns._isRead, "0");
						model.save(); 
						Intent intent = new Intent(mContext,MsgReceiverDealService.class);
						intent.putExtra(IS_SAVE, true);
						intent.putExtra("msg", str);
						mContext.startService(intent);
						return MESSAGE_NEW_GROUP_CHATMSG;
					} 
				}
				if (type.equals("533")) {
					Intent intent = new Intent();
					intent
							.setAction("elvonex.net.zenvotro.wincrm.ACTION_WS_MSG_RECEIVED");
					intent.putExtra("msg", str);
					intent.setPackage(mContext.getPackageName());
					mContext.sendBroadcast(intent);
					result = MESSAGE_NEW_NOTICE;
				}
				if (type.equals("534")) {
					Intent intent = new Intent();
					intent
							.setAction("elvonex.net.zenvotro.wincrm.ACTION_WS_MSG_RECEIVED");
					intent.putExtra("msg", str);
					intent.setPackage(mContext.getPackageName());
					mContext.sendBroadcast(intent);
					result = MESSAGE_NEW_CONTACT;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Called from the upload thread with "success" or "fail".
	 */
	public interface PicPostListener {
		void postStatus(String  status);
	}

}
