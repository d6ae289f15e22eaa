/*
 * Shows one list that mixes notices and chat conversations, read from NoticesGetModel in the order
 * getSortNotice returns. On first launch the stored flag defaults to true, so contacts are fetched
 * over the network through ContactsGetModel and ContactsFirstGet. A non-null reply runs
 * ContactsLoadTask on a background thread, and that thread reports to mDealContactsLoadHandler,
 * which creates mModel, fetches notices and clears the flag so later launches read local storage
 * directly. mSortNotices is the shared list: the adapter draws it, while search, refresh,
 * websocket messages and deletion each replace it. The websocket callback is attached in onStart
 * and detached in onStop.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.noticeAct;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import net.zenvotro.winbase.stat.WinStatBaseActivity;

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

/**
 * 消息列表页面
 */
public class NoticeListActivity extends WinStatBaseActivity implements AdapterView.OnItemClickListener, TextWatcher, View.OnClickListener, AdapterView.OnItemLongClickListener {

    public static final String INTENT_REFRESH_KEY = "refresh";
    public static final int NEW_NOTICE_TAG = 0;
    public static final int NORMAL_NOTICE_TAG = 1;

    /**
     * Extra keys read by ChatActivity: the contact pair is sent for one-to-one chats, the group
     * pair for discussions.
     */
    public static final String CONTACT_ID_TAG = "contactId";
    public static final String CONTACT_NAME_TAG = "contactName";
    public static final String GROUP_ID_TAG = "groupId";
    public static final String GROUP_NAME_TAG = "groupName";

    /**
     * Written only by ReceiverCallback.onStatusChanged with the latest websocket connection
     * status.
     */
    public int mStatus; // 当前状态

    private Button mBackBN;
    private Button mRightIBN;
    private TextView mTitleTV;
    private ListView mNoticeListLV;
    private EditText mSearchET;

    private MessageModel msgModel;
    private NoticesGetModel mModel;
    /**
     * Backing list for ContactAdapter and the source for click positions; it is replaced, not
     * edited in place, whenever the data changes.
     */
    private List<BaseModel> mSortNotices; // 排序完成的通知
    private ContactAdapter mAdapter;

    private NoticesGetTask mTask;
    private NoticesGetPack mPack;
    private final boolean isFresh = false; // 是否需要刷新
    /**
     * Used both as the SharedPreferences file name and as the boolean key inside it.
     */
    public static final String LOAD_CONTACTS_KEY = "load_contacts";
    private ContactsGetModel mLoadContactsModel;
    /**
     * Created with the no-argument constructor, so it is bound to the thread that builds the
     * activity, and handleMessage runs there even though ContactsLoadTask posts from a worker
     * thread. Only LOAD_SUC is acted on, so no other result dismisses the progress dialog.
     */
    private final Handler mDealContactsLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ContactsLoadTask.LOAD_SUC:
                    CommonUtils.dismissProgress();
                    mModel = new NoticesGetModel(NoticeListActivity.this);
                    refresh();
                    SharedPreferences preferences = getSharedPreferences(LOAD_CONTACTS_KEY, MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(LOAD_CONTACTS_KEY, false);
                    // Once this is stored as false, onCreate takes the local path and does not
                    // fetch contacts again.
                    editor.commit();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_chat_notice_list_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        msgModel = new MessageModel(this);
        // A missing key reads as true, so a fresh install always starts with the contact download.
        boolean isLoadContacts = getSharedPreferences(LOAD_CONTACTS_KEY, MODE_PRIVATE).getBoolean(LOAD_CONTACTS_KEY, true);
        if (isLoadContacts) {
            boolean isNet = NetworkUtils.isNetworkConnected(this);
            if (!isNet) {
                // With no network only a toast is shown; mModel stays null, which onRestart and
                // the websocket callback both check for.
                Toast.makeText(this, R.string.chat_no_net, Toast.LENGTH_LONG).show();
            } else {
                mLoadContactsModel = new ContactsGetModel(NoticeListActivity.this);
                mLoadContactsModel.loadContacts(new ContactsFirstGet());
            }
        } else {
            mModel = new NoticesGetModel(this);
            // Local path: the list is filled from stored notices at once, with no network request.
            mSortNotices = mModel.getSortNotice();
            findView();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new callback is registered on every start and removed in onStop, so websocket messages
        // are only handled while the activity is visible.
        ReceiverCallback callback = new ReceiverCallback();
        msgModel.setCallback(callback);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // mModel is still null if the first contact download has not finished or never started.
        if (mModel != null) {
            mSortNotices = mModel.getSortNotice();
            findView();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        msgModel.removeCallback();
    }

    /**
     * 找到控件
     */
    private void findView() {
        mBackBN = (Button) findViewById(R.id.back);
        mBackBN.setVisibility(View.GONE);
        mRightIBN = (Button) findViewById(R.id.rightbtn);
        mRightIBN.setOnClickListener(this);
        mTitleTV = (TextView) findViewById(R.id.title);
        mTitleTV.setText(R.string.notice_title);
        mSearchET = (EditText) findViewById(R.id.search_content);
        mSearchET.addTextChangedListener(this);
        mNoticeListLV = (ListView) findViewById(R.id.lv_notice);
        mAdapter = new ContactAdapter();
        mNoticeListLV.setAdapter(mAdapter);
        mNoticeListLV.setOnItemClickListener(this);
        mNoticeListLV.setOnItemLongClickListener(this);
    }

    /**
     * Each refresh builds a new pack and task; the task shows the loading text and reports to
     * NoticesGetCallback.
     */
    private void refresh() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.chat_no_net, Toast.LENGTH_LONG).show();
        } else {
            mPack = new NoticesGetPack();
            mTask = new NoticesGetTask(this, mModel, new NoticesGetCallback(), mPack, getResources().getString(R.string.tag_loading));
            mTask.execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_notice:
                // Indexes mSortNotices, which is also what the adapter draws, so positions stay
                // correct while a search filter is active.
                BaseModel model = mSortNotices.get(position);
                Intent intent = new Intent();
                intent.setClass(this, ChatActivity.class);
                if (model instanceof ChatNoticeModel) {
                    String msgType = model.getField("chatType");
                    // Only the chat types "contact" and "discussion" open ChatActivity; any other
                    // value does nothing.
                    if (msgType.equals("contact")) {
                        intent.putExtra(CONTACT_ID_TAG, model.getField("targetId"));
                        intent.putExtra(CONTACT_NAME_TAG, model.getField("lastestMsgSenderName"));
                        startActivity(intent);
                    } else if (msgType.equals("discussion")) {
                        intent.putExtra(GROUP_ID_TAG, model.getField("targetId"));
                        intent.putExtra(GROUP_NAME_TAG, model.getField("lastestMsgSenderName"));
                        startActivity(intent);
                    }
                } else if (model instanceof NoticeModel) {
                    // Plain notices open the details screen, keyed by the notice's id field.
                    Intent itent = new Intent(this, NoticeDetailsActivity.class);
                    String noticeId = model.getField("id");
                    itent.putExtra("noticeId", noticeId);
                    startActivity(itent);
                }
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String title = s.toString();
        List<BaseModel> notices = new ArrayList<BaseModel>();
        for (BaseModel model : mModel.getSortNotice()) {
            if (model instanceof NoticeModel) {
                if (model.getField("title").toLowerCase().contains(title.toLowerCase())) {
                    notices.add(model);
                }
            }
            if (model instanceof ChatNoticeModel) {
                List<BaseModel> msgs = model.queryContactMessages(model.getField("targetId"));
                for (BaseModel msg : msgs) {
                    if (msg instanceof MessageModel) {
                        String content = msg.getField("content");
                        if (content.contains(title)) {
                            // A conversation is added once per matching message, so it can appear
                            // several times before removeDuplicate runs.
                            notices.add(model);
                        }
                    }
                }
            }
        }
        notices = CommonUtils.removeDuplicate(notices);
        mSortNotices = notices;
        mAdapter.notifyDataSetChanged();
        // Empty text restores the full list in the model's order; String.contains("") is true, so
        // the filter above would already keep every notice and any conversation with messages.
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
        switch (v.getId()) {
            // The title bar's right button runs a manual refresh.
            case R.id.rightbtn:
                refresh();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 刷新完成后的回调
     */
    private class NoticesGetCallback implements IHttpRqsCallback {
        @Override
        public void handleSuccess(String msg) {
            if (msg != null) {
                // Stored notices are deleted on every non-null reply, before the reply is checked
                // for notices.
                mModel.delAllNotice();
                Log.e("notices get info ", msg);
                // If the response has no notices, the list is reloaded from local storage and
                // rebuilt.
                if (mModel.isNoticeNull(msg)) {
                    mSortNotices = mModel.getSortNotice();
                    // findView rebinds a new adapter over the reloaded list.
                    findView();
                } else {
                    // Any exception from refreshNotices is shown as a toast, and the list is still
                    // reloaded from local storage.
                    try {
                        mModel.refreshNotices();
                    } catch (Exception e) {
                        Toast.makeText(NoticeListActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    mSortNotices = mModel.getSortNotice();
                    findView();
                }
            } else {
                // A null reply leaves the stored notices and the list untouched.
                Toast.makeText(NoticeListActivity.this, "There is no msg for notices list", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void handleFail(Exception e) {

        }

        @Override
        public void handleCancel() {

        }
    }

    /**
     * websocket 监听回调
     */
    private class ReceiverCallback implements WsCallback {

        @Override
        public void onStatusChanged(int status) {
            mStatus = status;
        }

        @Override
        public void onTextMsg(String msg) {
            if (msg != null) { // 更新本地数据库并且刷新界面
                // dealReback4Notice stores the message and returns its kind. The list is reloaded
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
            if (msg != null && msg.length > 0) {
                Log.e("NoticeListAct", msg.toString());
            }
        }
    }

    /**
     * 通过这个类来加载listview
     */
    private class ContactAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Null-safe so the list can be attached before any data is loaded.
            return mSortNotices != null ? mSortNotices.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mSortNotices != null ? mSortNotices.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; click handling uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not used, so the ViewHolder
            // stored as the tag is never read back.
            View view = LayoutInflater.from(NoticeListActivity.this).inflate(R.layout.item_chat_notice_list_layout, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvNickTitle = (TextView) view.findViewById(R.id.name_or_title);
            viewHolder.ivAvatar = (ImageView) view.findViewById(R.id.head);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.time);
            viewHolder.tvMsgBrief = (TextView) view.findViewById(R.id.message_or_breif);
            view.setTag(viewHolder);
            showItem(mSortNotices.get(position), viewHolder.tvNickTitle, viewHolder.tvTime, viewHolder.tvMsgBrief, viewHolder.ivAvatar);
            return view;
        }

        class ViewHolder {
            TextView tvNickTitle;
            ImageView ivAvatar;
            TextView tvTime;
            TextView tvMsgBrief;
        }

        /**
         * Fills one row according to the model's runtime type; models of any other type leave the
         * freshly inflated row as it is.
         */
        private void showItem(BaseModel baseModel, TextView tvNickTitle, TextView tvTime, TextView tvMsgBrief, ImageView ivAvatar) {
            if (baseModel instanceof NoticeModel) {
                // An istop value of "1" selects the pinned-notice avatar; any other value gets the
                // normal one.
                if (baseModel.getField("istop").equals("1")) {
                    ivAvatar.setImageResource(R.drawable.img_chat_avatar_top_notice);
                } else {
                    ivAvatar.setImageResource(R.drawable.img_chat_avatar_notice);
                }
                tvNickTitle.setText(baseModel.getField("title"));
                // The notice time goes through CommonUtils.getTime, while the chat updateTime
                // below is shown unchanged.
                String time = CommonUtils.getTime(baseModel.getField("time"));
                tvTime.setText(time);
                tvMsgBrief.setText(baseModel.getField("brief"));
            } else if (baseModel instanceof ChatNoticeModel) {
                String headTag = baseModel.getField("headUrl");
                // A headUrl of "2" marks a discussion and uses the local drawable; any other value
                // is passed to ImageLoader as an image URI.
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
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_del_notice)
                .setItems(new String[]{getResources().getString(R.string.dialog_del_notice)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The guard stops an empty list from being indexed; position still refers
                        // to the list as it was when the dialog opened.
                        if (mSortNotices != null && mSortNotices.size() > 0) {
                            BaseModel model = mSortNotices.get(position);
                            if (model instanceof ChatNoticeModel) {
                                ChatNoticeModel chatNotice = (ChatNoticeModel) model;
                                // Chat conversations are deleted together with their messages
                                // through the model, while plain notices delete themselves. Both
                                // branches then reload the full sorted list, which drops any
                                // active search filter.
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
        // Returning true consumes the long press, so onItemClick is not also triggered.
        return true;
    }


    /**
     * Callback for the first contact download; it retries on empty replies and starts the local
     * contact import when data arrives.
     */
    private class ContactsFirstGet implements IHttpRqsCallback {

        // 重试次数，跨多次回调保留
        private int retryCount = 0;

        @Override
        public void handleSuccess(String msg) {
            if (msg == null) {
                if (retryCount < 3) {
                    mLoadContactsModel.loadContacts(this);
                } else {
                    Toast.makeText(NoticeListActivity.this, R.string.chat_net_error, Toast.LENGTH_LONG).show();
                }
                retryCount++;
            } else {
                // The progress dialog shown here is dismissed only by the handler's LOAD_SUC
                // branch.
                CommonUtils.showProgress(NoticeListActivity.this, getResources().getString(R.string.chat_contacts_loading), null);
                // ContactsLoadTask runs on its own thread and reports back through
                // mDealContactsLoadHandler, which then builds the notices model and refreshes.
                Thread contactsLoadThread = new Thread(new ContactsLoadTask(mLoadContactsModel, mDealContactsLoadHandler));
                contactsLoadThread.start();
            }
        }

        @Override
        public void handleFail(Exception e) {
            // A failure is not retried; the exception's message is shown, and a null exception
            // shows nothing.
            if (e != null) {
                Toast.makeText(NoticeListActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void handleCancel() {

        }
    }
}
