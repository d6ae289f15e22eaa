/*
 * Handles one pushed JSON message per intent on the IntentService worker thread, with the branch
 * chosen by its type string. A 531 message is unpacked into a MessageModel and, when it is a
 * contact or discussion message, gets a chat id, name, avatar and send time, is saved unless
 * isSave is true, is shown as a notification that opens ChatActivity, and is acknowledged to the
 * server. A 533 message has its extras unpacked into a NoticeModel, which is saved, shown with a
 * link to NoticeDetailsActivity and acknowledged. A 534 message only acknowledges and shows a
 * contacts-changed notification. Each acknowledgement goes out through the WsManager field as a
 * 532 JSON message, and any exception inside the handler is logged and ends the handling of that
 * message.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.receiver;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import net.zenvotro.winbase.parser.ParserConstants;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.ws.WsManager;
import elvonex.net.zenvotro.wincrm.frame.chat.activities.chatAct.ChatActivity;
import elvonex.net.zenvotro.wincrm.frame.chat.activities.noticeAct.NoticeDetailsActivity;
import elvonex.net.zenvotro.wincrm.frame.chat.helper.CommonUtils;
import elvonex.net.zenvotro.wincrm.frame.chat.model.ContactModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.ContactsGetModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.GroupModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.MessageModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.NoticeModel;
import elvonex.net.zenvotro.wincrm.frame.chat.pack.MessagePack;
import elvonex.net.zenvotro.wincrm.frame.chat.pack.NoticePack;

/**
 * @Description 专门处理接受到的消息的服务
 */
public class MsgReceiverDealService extends IntentService {

    private final static String TAG = MsgReceiverDealService.class
            .getSimpleName();
    ContactsGetModel mContactsGet = null;
    /**
     * Created once for each service instance, with the service as its context; sendRebackServerMsg
     * sends every acknowledgement through it.
     */
    private final WsManager ws = WsManager.newInstance(this);
    /**
     * Used both as the notification id and as the PendingIntent request code, so each new
     * notification replaces the one shown before.
     */
    public final static int NOTIFICATION_TAG = 101;

    public MsgReceiverDealService() {
        super("MsgReceiverDealService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String json = intent.getStringExtra("msg");
        // isSave defaults to false, so the message is saved here unless the sender marks it as
        // already stored.
        boolean isSave = intent.getBooleanExtra("isSave", false);
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("type")) {
                String type = object.getString("type");
                if (type.equals("531")) {
                    MessageModel model = new MessageModel(this);
                    // Mode 0 passes MessageColumns._4List to setUnpackParams, so unpacking fills
                    // the model with the list-display columns.
                    MessagePack pack = new MessagePack(0);
                    pack.unpack(model, json);
                    Log.d(TAG, model.toString());
                    // msgType picks the contact or discussion branch; a value that matches neither
                    // leaves the message unsaved, with no notification and no acknowledgement.
                    String msgType = model.getField("messagetype");
                    Intent itent;
                    if (msgType.equals("contact")) {
                        ContactModel contact = model.getContact();
                        if (contact != null) {
                            String contactId = contact.getField("id");
                            ContactModel contactModel = new ContactModel(this);
                            // If query finds no stored record, the unpacked contact is saved. Otherwise
                            // the stored contact from queryContact replaces the unpacked one, so
                            // the name and avatar below come from it.
                            if (contactModel.query(contactId) == null) {
                                contact.save();
                            } else {
                                contact = model.queryContact(contactId);
                            }
                            // For a one-to-one chat the chat id is the sender's contact id, while
                            // the discussion branch uses the group id.
                            model.setField("chatId", contactId);
                            model.setField("chatName", contact.getField("name"));
                            model.setField("headUrl",
                                    contact.getField("largeheadurl"));
                            // sendTime is the local time of receipt formatted by
                            // CommonUtils.getyyyyMMddHHmm, and it overwrites any unpacked value.
                            String sendTime = CommonUtils
                                    .getyyyyMMddHHmm(System.currentTimeMillis());
                            model.setField("sendTime", sendTime);
                            // ChatActivity gets contactId and contactName here, while the
                            // discussion branch passes groupId and groupName.
                            itent = new Intent(this, ChatActivity.class);
                            itent.putExtra("contactId", contactId);
                            itent.putExtra("contactName",
                                    contact.getField("name"));
                            // 如果有连接信息，在监听发来的消息中会保存该消息。
                            if (!isSave) {
                                model.save();
                            }
                            notifications(itent,
                                    R.drawable.img_chat_avatar_default,
                                    contact.getField("name"),
                                    model.getField("content"));
                            sendRebackServerMsg("chatmessage",
                                    model.getField("messageid"));
                        }
                    }
                    if (msgType.equals("discussion")) {
                        GroupModel group = model.getGroup();
                        if (group != null) {
                            ContactModel contact = model.getContact();
                            // Unlike the contact branch, an unknown sender is not saved; the
                            // lookup result is used as it is, and if it is null, chatName and
                            // headUrl stay unset below.
                            contact = model.queryContact(contact
                                    .getField("id"));
                            String groupId = group.getField("id");
                            String sendTime = CommonUtils
                                    .getyyyyMMddHHmm(System.currentTimeMillis());
                            model.setField("sendTime", sendTime);
                            model.setField("chatId", groupId);
                            if (contact != null) {
                                model.setField("chatName",
                                        contact.getField("name"));
                                model.setField("headUrl",
                                        contact.getField("largeheadurl"));
                            }
                            itent = new Intent(this, ChatActivity.class);
                            itent.putExtra("groupId", groupId);
                            itent.putExtra("groupName", group.getField("name"));
                            if (!isSave) {
                                model.save();
                            }
                            // The notification title is the group name, not the sender's name.
                            notifications(itent,
                                    R.drawable.img_chat_avatar_discussion,
                                    group.getField("name"),
                                    model.getField("content"));
                            sendRebackServerMsg("chatmessage",
                                    model.getField("messageid"));
                        }
                    }
                }
                //有通告的这种情况
                if (type.equals("533")) {
                    // getString throws when messageid, extras or confirmtype is absent, so such a
                    // 533 message is dropped before anything is saved.
                    String id = object.getString("messageid");
                    String extra = object.getString("extras");
                    String confirmType = object.getString("confirmtype");
                    NoticeModel model = new NoticeModel(this);
                    // Mode 0 picks the notice list columns, and only the extras string is
                    // unpacked, not the whole message.
                    NoticePack pack = new NoticePack(0);
                    pack.unpack(model, extra);
                    // 保存入数据库
                    model.save();
                    // 通知栏点击后跳转到通告详情
                    Intent itent = new Intent(this, NoticeDetailsActivity.class);
                    String noticeId = model.getField("id");
                    itent.putExtra("noticeId", noticeId);
                    notifications(itent,
                            R.drawable.img_chat_avatar_default,
                            model.getField("title"), model.getField("content"));
                    // Echoes the server's own confirmtype and messageid, whereas a 531 message
                    // always uses the confirm type chatmessage.
                    sendRebackServerMsg(confirmType, id);
                }
                //然后是更新了联系人接受到消息之后的处理
                if (type.equals("534")) {
                    // 跳转到联系人
                    String id = object.getString("messageid");
                    String confirmType = object.getString("confirmtype");
                    sendRebackServerMsg(confirmType, id);
                    // The isFresh, fccode and chat extras travel in the main tab intent to the
                    // activity it opens when the notification is tapped.
                    Intent itent = WinCRMApp.getMainTabIntent(this);
                    Bundle chatBundle = new Bundle();
                    chatBundle.putBoolean("isFresh", true);
                    chatBundle.putString("fccode", "FC_5000");
                    chatBundle.putString("chat", "isUser");
                    itent.putExtras(chatBundle);
                    notifications(itent, R.drawable.img_chat_avatar_default,
                            getString(R.string.chat_new_contact_notic),
                            getString(R.string.chat_contacts_changed));
                    sendRebackServerMsg(confirmType, id);
                    Log.d(TAG, id);
                }
            } else {
                // A message without a type key is only logged: no notification and no
                // acknowledgement.
                Log.e(TAG, json);
            }
        } catch (Exception e) {
            // Any exception from parsing, unpacking, saving or sending stops handling of this
            // message, and steps already done, such as a save, are not undone.
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Builds the notification through the legacy Notification fields and setLatestEventInfo, with
     * default sound, vibration and lights, auto-cancel on tap, and a PendingIntent that starts the
     * given activity intent.
     */
    private void notifications(Intent itent, int raw, String title,
                               String content) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification nn = new Notification();
        nn.icon = raw;
        nn.defaults = Notification.DEFAULT_ALL;
        nn.flags = Notification.FLAG_AUTO_CANCEL;
        // The request code never changes, so FLAG_UPDATE_CURRENT replaces the extras of the
        // existing PendingIntent with those of the newest message.
        PendingIntent pItent = PendingIntent.getActivity(this,
                NOTIFICATION_TAG, itent, PendingIntent.FLAG_UPDATE_CURRENT);
        nn.setLatestEventInfo(this, title, content, pItent);
        nm.notify(NOTIFICATION_TAG, nn);
    }

    /**
     * Sends {type: 532, confirmtype, messageid} through ws.sendUpdate; if type or id is null,
     * JSONObject.put removes that key, so it is left out of the message.
     */
    private void sendRebackServerMsg(String type, String id) {
        // 向服务器发送:REBACK_SERVER , messageid
        JSONObject toServerMsg = new JSONObject();
        try {
            toServerMsg.put("type", "532");
            toServerMsg.put("confirmtype", type);
            toServerMsg.put("messageid", id);
        } catch (JSONException e) {

        }
        ws.sendUpdate(ParserConstants.ACTION_TYPE_532_MESSAGE_RECIPTION,
                toServerMsg.toString());
    }
}
