/*
 * Shows a searchable list that mixes stored notices with chat conversation summaries, and lets the
 * user open, filter, delete and refresh them. While a shared-preference flag is still true,
 * creation fetches contacts from the server and loads them on a background thread. The handler
 * then builds the notice model, requests notices and clears the flag; later creations read stored
 * notices at once. Every refresh, search, deletion or incoming chat message replaces the shared
 * mSortNotices list, which the inner adapter reads for each row. A receiver callback is attached
 * on resume and removed on pause and destroy, so incoming socket text can reload the list.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.noticeAct;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.network.NetworkUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.ws.WsCallback;
import elvonex.net.zenvotro.wincrm.frame.chat.activities.chatAct.ChatActivity;
import elvonex.net.zenvotro.wincrm.frame.chat.helper.CommonUtils;
import elvonex.net.zenvotro.wincrm.frame.chat.model.BaseModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.ChatNoticeModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.ContactsGetModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.MessageModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.NoticeModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.NoticesGetModel;
import elvonex.net.zenvotro.wincrm.frame.chat.pack.NoticesGetPack;
import elvonex.net.zenvotro.wincrm.frame.chat.task.ContactsLoadTask;
import elvonex.net.zenvotro.wincrm.frame.chat.task.IHttpRqsCallback;
import elvonex.net.zenvotro.wincrm.frame.chat.task.NoticesGetTask;
import elvonex.net.zenvotro.wincrm.frame.fvview.AbstractFVView;

public class FVNoticeList extends AbstractFVView implements OnItemClickListener, TextWatcher,
        OnClickListener, OnItemLongClickListener {
    /**
     * Serves as both the SharedPreferences file name and the boolean key recording whether the
     * first contact load still has to run.
     */
    public static final String LOAD_CONTACTS_KEY = "load_contacts";
    public static final String INTENT_REFRESH_KEY = "refresh";
    public static final String CONTACT_NAME_TAG = "contactName";
    public static final String GROUP_NAME_TAG = "groupName";
    public static final String CONTACT_ID_TAG = "contactId";
    public static final String GROUP_ID_TAG = "groupId";
    public static final int NEW_NOTICE_TAG = 0;
    public static final int NORMAL_NOTICE_TAG = 1;

    private final boolean isFresh = false;
    /**
     * Written by ReceiverCallback.onStatusChanged; nothing in this class reads it.
     */
    public int mStatus;
    private Activity mActivity;
    private Button mBackBN;
    private Button mRightIBN;
    private TextView mTitleTV;
    private EditText mSearchET;
    private ContactAdapter mAdapter;
    private ListView mNoticeListLV;
    /**
     * Rows currently shown: either the full sorted list from mModel or a search result. The
     * adapter reads this field directly, so replace it and then notify the adapter.
     */
    private List<BaseModel> mSortNotices;
    private MessageModel msgModel;
    private View view;
    private NoticesGetPack mPack;
    /**
     * Used only on the first-run path, to fetch contacts and then to hand them to the background
     * load task.
     */
    private ContactsGetModel mLoadContactsModel;
    /**
     * Source of the sorted notice list. It stays null until stored data is read or the first
     * contact load finishes, which is why onRestart and the receiver callback check it.
     */
    private NoticesGetModel mModel;
    private NoticesGetTask mTask;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Stored first because refresh, the adapter, the dialogs and every callback build on this
        // activity.
        mActivity = activity;
        super.onCreate(activity, savedInstanceState);
        view = LayoutInflater.from(activity).inflate(R.layout.acvt_chat_notice_list_layout, null);
        mActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        msgModel = new MessageModel(activity);
        SharedPreferences sp = activity.getSharedPreferences(LOAD_CONTACTS_KEY, Context.MODE_PRIVATE);
        // Defaults to true, so the first run takes the contact-loading path; the handler writes
        // false only after a successful load.
        boolean isLoadContacts = sp.getBoolean(LOAD_CONTACTS_KEY, true);
        if (isLoadContacts) {
            boolean isNet = NetworkUtils.isNetworkConnected(activity);
            // Without a network the first-run path ends here: no model is built and findView is
            // not called, so the list has no adapter or listeners for this creation.
            if (!isNet) {
                Toast.makeText(activity, R.string.chat_no_net, Toast.LENGTH_LONG).show();
            } else {
                mLoadContactsModel = new ContactsGetModel(activity);
                mLoadContactsModel.loadContacts(new ContactsFirstGet());
            }
        } else {
            // Later runs show stored notices without any network request; the right header button
            // asks the server for fresh ones.
            mModel = new NoticesGetModel(activity);
            mSortNotices = mModel.getSortNotice();
            findView();
        }
    }

    @Override
    public View getLayoutView() {
        return view;
    }

    @Override
    public void onResume() {
        // A new receiver callback is set on every resume; onPause removes it, as NoticeListActivity does on stop.
        super.onResume();
        ReceiverCallback callback = new ReceiverCallback();
        msgModel.setCallback(callback);
    }

    @Override
    public void onPause() {
        super.onPause();
        msgModel.removeCallback();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // On the first-run path mModel stays null until contacts finish loading, so there is
        // nothing to reload yet.
        if (mModel == null) {
            return;
        }
        // Re-reads the stored list, then findView attaches a new adapter over it.
        mSortNotices = mModel.getSortNotice();
        findView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        msgModel.removeCallback();
    }

    /**
     * Looks up the header, search box and list in the inflated layout and wires them to this
     * object. It is called again after every reload, and each call sets a fresh adapter over the
     * current mSortNotices.
     */
    private void findView() {
        mBackBN = (Button) view.findViewById(R.id.back);
        mBackBN.setVisibility(View.GONE);
        mRightIBN = (Button) view.findViewById(R.id.rightbtn);
        mRightIBN.setVisibility(View.VISIBLE);
        mRightIBN.setOnClickListener(this);
        mTitleTV = (TextView) view.findViewById(R.id.title);
        mTitleTV.setText(R.string.notice_title);
        mSearchET = (EditText) view.findViewById(R.id.search_content);
        mSearchET.addTextChangedListener(this);
        mNoticeListLV = (ListView) view.findViewById(R.id.lv_notice);
        mAdapter = new ContactAdapter();
        mNoticeListLV.setAdapter(mAdapter);
        mNoticeListLV.setOnItemClickListener(this);
        mNoticeListLV.setOnItemLongClickListener(this);
    }

    /**
     * Asks the server for notices through NoticesGetTask, showing the loading text;
     * NoticesGetCallback then replaces the stored notices and rebuilds the list. It needs mModel
     * to be set.
     */
    private void refresh() {
        if (!NetworkUtils.isNetworkConnected(mActivity)) {
            Toast.makeText(mActivity, R.string.chat_no_net, Toast.LENGTH_LONG).show();
        } else {
            mPack = new NoticesGetPack();
            mTask = new NoticesGetTask(mActivity, mModel, new NoticesGetCallback(), mPack,
                    mActivity.getResources().getString(R.string.tag_loading));
            mTask.execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the notice list is handled. The position indexes mSortNotices, which is what the
        // adapter shows, including a filtered search result.
        if (parent.getId() == R.id.lv_notice) {
            BaseModel model = mSortNotices.get(position);
            Intent intent = new Intent();
            intent.setClass(mActivity, ChatActivity.class);
            // Chat summaries open ChatActivity with contact extras or group extras, depending on
            // chatType; any other chatType starts nothing.
            if (model instanceof ChatNoticeModel) {
                String msgType = model.getField("chatType");
                if (msgType.equals("contact")) {
                    intent.putExtra(CONTACT_ID_TAG, model.getField("targetId"));
                    // The name passed is the sender of the latest message, which the row also
                    // shows as its title.
                    intent.putExtra(CONTACT_NAME_TAG, model.getField("lastestMsgSenderName"));
                    mActivity.startActivity(intent);
                } else if (msgType.equals("discussion")) {
                    intent.putExtra(GROUP_ID_TAG, model.getField("targetId"));
                    intent.putExtra(GROUP_NAME_TAG, model.getField("lastestMsgSenderName"));
                    mActivity.startActivity(intent);
                }
            } else if (model instanceof NoticeModel) {
                Intent itent = new Intent(mActivity, NoticeDetailsActivity.class);
                String noticeId = model.getField("id");
                itent.putExtra("noticeId", noticeId);
                mActivity.startActivity(itent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Filters on every edit. A notice matches when its title contains the text, ignoring case; a
     * chat summary matches when any of its stored messages contains the text, with case kept. For
     * example, typing "Meet" keeps a notice titled "meeting notes", but keeps a chat only if one
     * of its messages contains "Meet" exactly.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String title = s.toString();
        List<BaseModel> notices = new ArrayList<>();
        for (BaseModel model : mModel.getSortNotice()) {
            if (model instanceof NoticeModel) {
                if (model.getField("title").toLowerCase().contains(title.toLowerCase())) {
                    notices.add(model);
                }
            }
            if (model instanceof ChatNoticeModel) {
                // A chat summary is added once for each matching message, so duplicates are
                // removed below.
                List<BaseModel> msgs = model.queryContactMessages(model.getField("targetId"));
                for (BaseModel msg : msgs) {
                    if (msg instanceof MessageModel) {
                        String content = msg.getField("content");
                        if (content.contains(title)) {
                            notices.add(model);
                        }
                    }
                }
            }
        }
        // Collapses repeated chat summaries before the result replaces the shown list.
        notices = CommonUtils.removeDuplicate(notices);
        mSortNotices = notices;
        mAdapter.notifyDataSetChanged();
        // With empty text every notice and every chat with at least one message already matched,
        // but chats without messages were dropped. The full list is therefore reloaded from the
        // model.
        if (title.equals("")) {
            mSortNotices = mModel.getSortNotice();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onClick(View v) {
        // Only the right header button is handled; it starts a server refresh.
        switch (v.getId()) {
            case R.id.rightbtn:
                refresh();
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The dialog offers a single item, so choosing it deletes the long-pressed row. Returning
        // true consumes the long press, so no item click follows.
        new AlertDialog.Builder(mActivity).setTitle(R.string.dialog_del_notice)
                .setItems(new String[] {
                    mActivity.getResources().getString(R.string.dialog_del_notice)
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is captured when the dialog opens; the list is checked for
                        // content at click time, before it is indexed.
                        if (mSortNotices != null && mSortNotices.size() > 0) {
                            BaseModel model = mSortNotices.get(position);
                            if (model instanceof ChatNoticeModel) {
                                ChatNoticeModel chatNotice = (ChatNoticeModel) model;
                                // Chat summaries are removed together with their messages through
                                // the model, while plain notices delete themselves. Both branches
                                // then reload the sorted list and notify the adapter.
                                mModel.delChatNoticeAndMessages(chatNotice);
                                mSortNotices = mModel.getSortNotice();
                                mAdapter.notifyDataSetChanged();
                            }
                            if (model instanceof NoticeModel) {
                                model.delete();
                                mSortNotices = mModel.getSortNotice();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }).show();
        return true;
    }

    /**
     * Adapter over mSortNotices; a null list counts as empty.
     */
    private class ContactAdapter extends BaseAdapter {
        public ContactAdapter() {
        }

        @Override
        public int getCount() {
            return mSortNotices != null ? mSortNotices.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mSortNotices != null ? mSortNotices.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and fills it from the item at the given position.
            View view = LayoutInflater.from(mActivity).inflate(
                    R.layout.item_chat_notice_list_layout, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvNickTitle = (TextView) view.findViewById(R.id.name_or_title);
            viewHolder.ivAvatar = (ImageView) view.findViewById(R.id.head);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.time);
            viewHolder.tvMsgBrief = (TextView) view.findViewById(R.id.message_or_breif);
            view.setTag(viewHolder);
            showItem(mSortNotices.get(position), viewHolder.tvNickTitle, viewHolder.tvTime,
                    viewHolder.tvMsgBrief, viewHolder.ivAvatar);
            return view;
        }

        /**
         * Fills a row according to the model's type; a BaseModel of any other type leaves the row
         * as inflated.
         */
        private void showItem(BaseModel baseModel, TextView tvNickTitle, TextView tvTime,
                TextView tvMsgBrief, ImageView ivAvatar) {
            if (baseModel instanceof NoticeModel) {
                // An istop value of "1" picks the pinned-notice avatar; any other value picks the
                // normal notice avatar.
                if (baseModel.getField("istop").equals("1")) {
                    ivAvatar.setImageResource(R.drawable.img_chat_avatar_top_notice);
                } else {
                    ivAvatar.setImageResource(R.drawable.img_chat_avatar_notice);
                }
                tvNickTitle.setText(baseModel.getField("title"));
                // The notice time goes through CommonUtils.getTime, while chat summaries show
                // updateTime as stored.
                String time = CommonUtils.getTime(baseModel.getField("time"));
                tvTime.setText(time);
                tvMsgBrief.setText(baseModel.getField("brief"));
            } else if (baseModel instanceof ChatNoticeModel) {
                String headTag = baseModel.getField("headUrl");
                // A headUrl of "2" selects the built-in discussion avatar; any other value is
                // passed to ImageLoader as the image to display.
                if (headTag.equals("2")) {
                    ivAvatar.setImageResource(R.drawable.img_chat_avatar_discussion);
                } else {
                    ImageLoader.getInstance().displayImage(headTag, ivAvatar);
                }
                tvNickTitle.setText(baseModel.getField("lastestMsgSenderName"));
                String longTime = baseModel.getField("updateTime");
                tvTime.setText(longTime);
                tvMsgBrief.setText(baseModel.getField("lastestMsgContent"));
            }
        }

        class ViewHolder {
            ImageView ivAvatar;

            TextView tvNickTitle;

            TextView tvTime;

            TextView tvMsgBrief;

        }
    }

    /**
     * Receives the contacts list from the server and starts loading it
     */
    private class ContactsFirstGet implements IHttpRqsCallback {
        /**
         * Counts across calls because this same instance is passed back to loadContacts. After
         * three retries, four attempts in all, an error toast is shown instead.
         */
        private int retryCount;

        @Override
        public void handleSuccess(String msg) {
            if (msg == null) {// If net error, retry three times
                if (retryCount < 3) {
                    retryCount++;
                    mLoadContactsModel.loadContacts(this);
                } else {
                    Toast.makeText(mActivity, R.string.chat_net_error, Toast.LENGTH_LONG).show();
                }
            } else {
                // The progress dialog stays up until the handler gets LOAD_SUC; the load itself
                // runs off the main thread.
                CommonUtils
                        .showProgress(
                                mActivity,
                                mActivity.getResources().getString(
                                        R.string.chat_contacts_loading), null);
                Thread contactsLoadThread = new Thread(new ContactsLoadTask(mLoadContactsModel,
                        mDealContactsLoadHandler));
                contactsLoadThread.start();
            }
        }

        @Override
        public void handleFail(Exception ex) {
            if (ex != null) {
                Toast.makeText(mActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void handleCancel() {

        }
    }

    /**
     * Created with the default constructor, so it is bound to the thread that builds this view;
     * the background ContactsLoadTask posts its result here. Only LOAD_SUC is acted on.
     */
    private final Handler mDealContactsLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ContactsLoadTask.LOAD_SUC:
                    CommonUtils.dismissProgress();
                    // The notice model is created only now, so callbacks that need mModel skip
                    // their work until this point.
                    mModel = new NoticesGetModel(mActivity);
                    refresh();
                    // The first-run flag is cleared only after success, so an unfinished load runs
                    // again on the next creation.
                    SharedPreferences sp = mActivity.getSharedPreferences(LOAD_CONTACTS_KEY,
                            Context.MODE_PRIVATE);
                    Editor editor = sp.edit();
                    editor.putBoolean(LOAD_CONTACTS_KEY, false);
                    editor.commit();
                    break;
            }

        }
    };

    private class NoticesGetCallback implements IHttpRqsCallback {

        @Override
        public void handleSuccess(String msg) {
            if (msg != null) {
                // All stored notices are deleted before the response is examined, so the list
                // afterwards holds only what this response stores.
                mModel.delAllNotice();
                Log.e("notices get info ", msg);
                // Both branches reload the sorted list and rewire the view; refreshNotices runs
                // only when isNoticeNull returns false.
                if (mModel.isNoticeNull(msg)) {
                    mSortNotices = mModel.getSortNotice();
                    findView();
                } else {
                    try {
                        // A failure while storing notices is shown as a toast; the list then shows
                        // whatever was stored.
                        mModel.refreshNotices();
                    } catch (Exception e) {
                        Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    mSortNotices = mModel.getSortNotice();
                    findView();
                }
            } else {
                Toast.makeText(mActivity, "There is no msg for notices list", Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void handleFail(Exception ex) {

        }

        @Override
        public void handleCancel() {

        }
    }

    /**
     * Socket callback attached in onResume and removed in onPause and onDestroy.
     */
    private class ReceiverCallback implements WsCallback {

        @Override
        public void onStatusChanged(int status) {
            mStatus = status;
        }

        @Override
        public void onTextMsg(String msg) {
            if (msg != null) {
                // dealReback4Notice processes the message and returns a type tag. The list reloads
                // only for new contact or group chat messages, and only once mModel exists.
                int tag = msgModel.dealReback4Notice(msg);
                if ((tag == MessageModel.MESSAGE_NEW_CONTACT_CHATMSG || tag == MessageModel.MESSAGE_NEW_GROUP_CHATMSG) && mModel != null) {
                    mSortNotices = mModel.getSortNotice();
                    findView();
                }
            }
        }

        @Override
        public void onBinaryMsg(byte[] msg) {
            // Binary frames are only logged.
            if (msg != null && msg.length > 0) {
                Log.e("NoticeListAct", msg.toString());
            }
        }
    }
}
