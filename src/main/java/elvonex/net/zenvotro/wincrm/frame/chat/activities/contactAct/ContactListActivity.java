/*
 * Shows the user's groups and contacts in two lists, lets them search both, create a group, join a
 * group and open a chat. onCreate first checks the stored nick; if it is empty it starts
 * registration, and onActivityResult loads data once a nick is saved. Otherwise it creates the
 * models, calls refreshContacts, binds the lists in findView and schedules a one-time refresh.
 * refreshContacts clears stored contacts and groups and starts a ContactsGetTask whose
 * ContactsGetCallback calls findView again on success. Both adapters read the shared fields
 * mGroups and mContacts, which afterTextChanged replaces with filtered lists. Group creation and
 * joining run on worker threads that report back through mHandler.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.contactAct;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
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
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.chat.Constants;
import elvonex.net.zenvotro.wincrm.frame.chat.activities.chatAct.ChatActivity;
import elvonex.net.zenvotro.wincrm.frame.chat.helper.DialogUtils;
import elvonex.net.zenvotro.wincrm.frame.chat.model.ContactModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.ContactsGetModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.DepartmentModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.GroupDealLogic;
import elvonex.net.zenvotro.wincrm.frame.chat.model.GroupModel;
import elvonex.net.zenvotro.wincrm.frame.chat.pack.ContactsGetPack;
import elvonex.net.zenvotro.wincrm.frame.chat.task.ContactsGetTask;
import elvonex.net.zenvotro.wincrm.frame.chat.task.IHttpRqsCallback;

/**
 * 联系人列表Activity
 */
public class ContactListActivity extends WinStatBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextWatcher, Runnable {

    /**
     * Extra keys passed to ChatActivity: a contact row sends CONTACT_ID_TAG and CONTACT_NAME_TAG,
     * and a joined group sends GROUP_ID_TAG and GROUP_NAME_TAG.
     */
    public static final String CONTACT_NAME_TAG = "contactName";
    // 异步任务成功 创建群组
    private static final int GROUP_CREATE_SUC = 10;
    // 异步任务失败 创建群组
    private static final int GROUP_CREATE_FAIL = 11;
    // 异步任务成功 加入群组
    private static final int GROUP_JION_SUC = 12;
    // 异步任务失败 加入群组
    private static final int GROUP_JION_FAIL = 13;
    // 群组Tag
    private static final int GROUP_TAG = 0;
    // 联系人Tag
    private static final int CONTACT_TAG = 1;
    // 群组ID
    public static final String GROUP_ID_TAG = "groupId";
    // 群组名称
    public static final String GROUP_NAME_TAG = "groupName";
    // 联系人ID
    public static final String CONTACT_ID_TAG = "contactId";
    // 群组列表
    private ListView mGroupsLV;
    // 联系人列表
    private ListView mContactsLV;
    // 搜索群组和联系人
    private EditText mSearchET;
    /**
     * Holds the server result for the current refresh; refreshContacts replaces it on each call,
     * and ContactsGetCallback reads groups and departments from whatever instance the field holds
     * when the callback runs.
     */
    private ContactsGetModel mContactsGet;
    // 群组DB操作
    private GroupModel mGroupModel;
    // 联系人DB操作
    private ContactModel mContactModel;
    // 群组类
    private List<GroupModel> mGroups;
    // 联系人类
    private List<ContactModel> mContacts;
    /**
     * Recreated on every findView call. The TextWatcher is also registered in findView, so this
     * adapter already exists whenever afterTextChanged dereferences it without a null check.
     */
    private ContactAdapter contactAdapter;
    /**
     * Created only when mGroups is non-null at findView time, so it can stay null; every use in
     * afterTextChanged checks for that.
     */
    private ContactAdapter groupAdapter;
    // 返回Btn
    private Button backBN;
    // 功能Btn
    private Button functionIBN;
    // 刷新数据间隔
    private static final int REFRESH_DELAY = 60 * 1000;
    // The refresh timer and its task's looper, released in onDestroy.
    private Timer mRefreshTimer;
    /**
     * Written on the Timer thread and read on the main thread in onDestroy; volatile makes the
     * Timer thread's write visible to onDestroy.
     */
    private volatile Looper mRefreshLooper;
    private TextView mPageTitle;
    /**
     * mJoinGroupId and mJoinGroupName are set in onItemClick before the join thread starts,
     * because run() takes no arguments. run() reads the id, and the GROUP_JION_SUC case reads both
     * to build the chat intent.
     */
    private String mJoinGroupId;
    private String mJoinGroupName;
    /**
     * new Handler() with no Looper argument binds to the thread that constructs the activity,
     * which is the main thread. Worker threads therefore post their results here, and the toasts
     * and startActivity run on the UI thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every case first closes the progress dialog that was opened before the worker thread
            // started, then shows a toast or opens the chat.
            switch (msg.what) {
                // 创建群组成功
                case GROUP_CREATE_SUC:
                    if (DialogUtils.isShowingProgressDialog()) {
                        DialogUtils.closeProgressDialog();
                    }
                    Toast.makeText(ContactListActivity.this, R.string.chat_create_succ, Toast.LENGTH_SHORT).show();
                    // 刷新联系人
                    refreshContacts();
                    break;
                // 创建群组失败
                case GROUP_CREATE_FAIL:
                    if (DialogUtils.isShowingProgressDialog()) {
                        DialogUtils.closeProgressDialog();
                    }
                    Toast.makeText(ContactListActivity.this, R.string.chat_create_fail, Toast.LENGTH_SHORT).show();
                    break;
                // 加入群组成功
                case GROUP_JION_SUC:
                    if (DialogUtils.isShowingProgressDialog()) {
                        DialogUtils.closeProgressDialog();
                    }
                    // 进入聊天页面
                    Intent gItent = new Intent();
                    // These values come from the fields set in onItemClick, not from the message,
                    // which carries only its what code.
                    gItent.putExtra(GROUP_ID_TAG, mJoinGroupId);
                    gItent.putExtra(GROUP_NAME_TAG, mJoinGroupName);
                    gItent.setClass(ContactListActivity.this, ChatActivity.class);
                    startActivity(gItent);
                    break;
                // 加入群组失败
                case GROUP_JION_FAIL:
                    if (DialogUtils.isShowingProgressDialog()) {
                        DialogUtils.closeProgressDialog();
                    }
                    Toast.makeText(ContactListActivity.this, R.string.chat_join_fial, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws when the
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_chat_contact_list_layout);
        // 默认隐藏键盘
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The stored nick identifies the user when createGroup and joinGroup are called.
        String nick = WinBaseShared.getShared(this, "nick");
        // 为空时需要后台主动注册用户
        if (TextUtils.isEmpty(nick)) {
            // On this path no models, views or timer are set up here. onActivityResult later calls
            // refreshContacts, and its callback's findView creates the models, because they are
            // still null.
            Intent i = new Intent(this, UserRegisterActivity.class);
            startActivityForResult(i, Constants.REQUEST_REGISTER_CODE);
        } else {
            // 联系人DB
            mContactModel = new ContactModel(this);
            // 群组DB
            mGroupModel = new GroupModel(this);
            // 刷新联系人
            refreshContacts();
            // findView runs right after the task is started, so the lists first show what the
            // models return at this point. The callback calls findView again when the task
            // succeeds.
            findView();
            // 定时刷新联系人数据
            mRefreshTimer = new Timer();
            // schedule with a delay and no period runs the task only once, REFRESH_DELAY = 60 *
            // 1000 = 60000 ms after onCreate, on the Timer's own thread, unless onDestroy cancels
            // it first.
            mRefreshTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // The Timer thread has no looper; preparing one lets code reached from
                    // refreshContacts create handlers there. loop() does not return until this
                    // looper is quit in onDestroy, so the thread stays alive until then.
                    Looper.prepare();
                    mRefreshLooper = Looper.myLooper();
                    refreshContacts();
                    Looper.loop();
                }
            }, REFRESH_DELAY);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful registration result is handled; any other request or result code
        // leaves the screen without loaded data.
        if (requestCode == Constants.REQUEST_REGISTER_CODE && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                // 注册成功后存储一下
                String nick = data.getStringExtra("nick");
                String userHead = data.getStringExtra("userpic");
                // Both values are saved before the check below, which reads the nick back to see
                // whether the write is visible yet.
                WinBaseShared.setShared(this, "nick", nick);
                WinBaseShared.setShared(this, "userpic", userHead);
                // 如果存储成功则去刷新联系人
                if(!TextUtils.isEmpty(WinBaseShared.getShared(this, "nick"))){
                    refreshContacts();
                }else{
                    // 否则等500ms再刷新
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    refreshContacts();
                }
            }
        }
    }

    /**
     * Called from onCreate and from each successful refresh. Each call looks up the views, reloads
     * mContacts and mGroups from the models, creates new adapters and registers the listeners
     * again.
     */
    private void findView() {
        mPageTitle = (TextView) findViewById(R.id.title);
        mPageTitle.setText(R.string.chat_contacts);
        mGroupsLV = (ListView) findViewById(R.id.group_lv);
        mContactsLV = (ListView) findViewById(R.id.contact_lv);
        mSearchET = (EditText) findViewById(R.id.search_content);
        mSearchET.addTextChangedListener(this);
        // Both null checks cover the registration path, where onCreate skipped creating the
        // models.
        if (mContactModel == null) {
            mContactModel = new ContactModel(this);
        }
        // 联系人
        mContacts = mContactModel.queryContacts();
        if (mGroupModel == null) {
            mGroupModel = new GroupModel(this);
        }
        // 群组
        mGroups = mGroupModel.queryGroups();
        // When queryGroups returns null, no group adapter is created and the group list keeps
        // whatever adapter it had before.
        if (mGroups != null) {
            groupAdapter = new ContactAdapter(GROUP_TAG);
            mGroupsLV.setAdapter(groupAdapter);
            mGroupsLV.setOnItemClickListener(this);
        }
        // The contact adapter is always created; its getCount returns 0 when mContacts is null or
        // empty.
        contactAdapter = new ContactAdapter(CONTACT_TAG);
        mContactsLV.setAdapter(contactAdapter);
        mContactsLV.setOnItemClickListener(this);
        backBN = (Button) findViewById(R.id.back);
        // The back button is hidden, but its click is still routed to onClick, where R.id.back
        // finishes the activity.
        backBN.setVisibility(View.GONE);
        backBN.setOnClickListener(this);
        // 创建群组Btn
        functionIBN = (Button) findViewById(R.id.rightbtn);
        functionIBN.setVisibility(View.VISIBLE);
        // The right title button opens the create-group dialog in onClick.
        functionIBN.setBackgroundResource(R.drawable.selector_btn_group_create);
        functionIBN.setOnClickListener(this);
    }

    // 上半部分 显示群组列表
    private void showGroups(TextView tvCatalog, ImageView ivAvatar, TextView tvNick,
                            GroupModel model, int position) {
        // 显示头
        if (position == 0) {
            // Only row 0 sets the catalog header visible and gives it the group label; other rows
            // leave its visibility as the item layout or an earlier use set it.
            tvCatalog.setVisibility(View.VISIBLE);
            tvCatalog.setText(R.string.chat_group);
        }
        // 群组头像
        ivAvatar.setImageResource(R.drawable.selector_group_head);
        // 群组名
        tvNick.setText(model.getField("name"));
    }

    // 下半部分 显示联系人列表
    private void showContacts(TextView tvCatalog, ImageView ivAvatar, TextView tvNick, int position) {
        // 显示头
        if (position == 0) {
            tvCatalog.setVisibility(View.VISIBLE);

            tvCatalog.setText(R.string.chat_contacts);
        }
        // position indexes mContacts directly, so it relies on getCount returning
        // mContacts.size(). The field's value is parsed as an index into Constants.mFaceRes. For
        // example, "3" shows mFaceRes[3] when the array has more than 3 entries, while "abc", null
        // or an out-of-range number gives -1 or fails the bounds check.
        String headtag = mContacts.get(position).getField("largeheadurl");
        int index;
        try {
            index = Integer.parseInt(headtag);
        } catch (NumberFormatException e) {
            index = -1;
        }
        if (index >= 0 && index < Constants.mFaceRes.length) {
            ivAvatar.setImageResource(Constants.mFaceRes[index]);
        } else {
            // Clearing the drawable keeps a recycled row from showing the previous contact's
            // avatar.
            ivAvatar.setImageDrawable(null);
        }
        // 联系人名字
        tvNick.setText(mContacts.get(position).getField("name"));
    }

    /**
     * 获取汉字串拼音首字母，英文字符不变
     *
     * @param chines 汉字串
     * @return 拼音首字母
     */
    public static String converterToFirstSpell(String chines) {
        // Characters above 128 go through pinyin4j in upper case without tone; one without a
        // reading (such as "（") and all others are copied unchanged. For example, "张三" gives "ZS"
        // and "Tom2" stays "Tom2". chines must not be null, since toCharArray is called on it.
        String pinyinName = "";
        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            if (nameChar[i] > 128) {
                try {
                    String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
                    pinyinName += pinyin.length > 0 ? pinyin[0].charAt(0) : nameChar[i];
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pinyinName += nameChar[i];
            }
        }
        return pinyinName;
    }

    @Override
    public void onClick(View v) {
        // Both the hidden back button and the right button share this listener, so the dispatch is
        // by view id.
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            // 创建群组
            case R.id.rightbtn:
                // 群组名称
                LayoutInflater inflater = LayoutInflater
                        .from(ContactListActivity.this);
                final View groupCreateView = inflater.inflate(R.layout.wgt_chat_group_create_layout,
                        null);
                // 对话框
                new AlertDialog.Builder(
                        this).setTitle(R.string.chat_create_group).setView(groupCreateView)
                        // 点击确认按钮
                        .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The field is read only when OK is pressed, from the view
                                // inflated for this dialog.
                                EditText mGroupNameET = (EditText) groupCreateView
                                        .findViewById(R.id.group_name_et);
                                final String groupName = mGroupNameET
                                        .getText().toString();
                                // 群组名字为空
                                if (TextUtils
                                        .isEmpty(groupName)) {
                                    Toast.makeText(
                                            ContactListActivity.this,
                                            R.string.chat_group_name_can_not_empty,
                                            Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    // 创建群组
                                    DialogUtils.showProgressDialog(ContactListActivity.this, getString(R.string.chat_creating_group));
                                    new Thread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Looper.loop at the end of this thread blocks after
                                                    // the result is posted, so the thread keeps running.
                                                    // Its looper is not stored in a field, so onDestroy
                                                    // does not reach it.
                                                    Looper.prepare();
                                                    GroupDealLogic groupCreate = new GroupDealLogic(
                                                            ContactListActivity.this);
                                                    boolean isSuc = groupCreate
                                                            .createGroup(
                                                                    WinBaseShared.getShared(ContactListActivity.this,
                                                                            "nick"),
                                                                    groupName);
                                                    if (isSuc) {
                                                        // 创建群组成功
                                                        mHandler.sendEmptyMessage(GROUP_CREATE_SUC);
                                                    } else {
                                                        // 创建群组失败
                                                        mHandler.sendEmptyMessage(GROUP_CREATE_FAIL);
                                                    }
                                                    Looper.loop();
                                                }
                                            }).start();
                                }

                            }
                        }).create().show();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists share this listener; the parent's id tells which list was tapped.
        switch (parent.getId()) {
            // 群组listview
            case R.id.group_lv:
                // 群组id
                String groupId = mGroups.get(position).getField("id");
                // 群组name
                String groupName = mGroups.get(position).getField("name");
                mJoinGroupId = groupId;
                mJoinGroupName = groupName;
                DialogUtils.showProgressDialog(this, getString(R.string.chat_joining_group));
                // 进入聊天页面前先加入群组
                new Thread(this).start();
                break;
            // 联系人listview
            case R.id.contact_lv:
                // 联系人id
                String contactId = mContacts.get(position).getField("id");
                // 联系人name
                String contactName = mContacts.get(position).getField("name");
                Intent itent = new Intent();
                itent.putExtra(CONTACT_ID_TAG, contactId);
                itent.putExtra(CONTACT_NAME_TAG, contactName);
                itent.setClass(this, ChatActivity.class);
                startActivity(itent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel stops the one-time refresh if it has not started yet.
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
        }
        if (mRefreshLooper != null) {
            // quit ends Looper.loop on the Timer thread, so its run() returns and that thread can
            // finish.
            mRefreshLooper.quit();
        }
    }

    /**
     * One adapter class serves both lists, and mTag chooses the data. Rows read the outer mGroups
     * and mContacts on each call, so replacing those fields and calling notifyDataSetChanged is
     * enough to redraw.
     */
    private class ContactAdapter extends BaseAdapter implements SectionIndexer {

        private final int mTag;

        public ContactAdapter(int tag) {
            mTag = tag;
        }

        @Override
        public int getCount() {
            // For CONTACT_TAG a null or empty list falls through to default and returns 0. For
            // example, a search that matches no contact sets mContacts to null, giving an empty
            // contact list.
            switch (mTag) {
                case GROUP_TAG:
                    if (mGroups != null && !mGroups.isEmpty()) {
                        return mGroups.size();
                    }
                    // 无群组时没有行
                    return 0;
                case CONTACT_TAG:
                    if (mContacts != null && !mContacts.isEmpty()) {
                        return mContacts.size();
                    }
                default:
                    return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            switch (mTag) {
                case GROUP_TAG:
                    if (mGroups != null && !mGroups.isEmpty()) {
                        return mGroups.get(position);
                    }
                    // 无群组时继续取联系人
                case CONTACT_TAG:
                    if (mContacts != null && !mContacts.isEmpty()) {
                        return mContacts.get(position);
                    }
                default:
                    return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id; rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row layout is inflated only when no recycled view is given. Its child views are
            // cached in a ViewHolder stored as the view's tag, so reused rows skip the
            // findViewById lookups.
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ContactListActivity.this).inflate(
                        R.layout.item_chat_contact_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
                viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
                viewHolder.tvNick = (TextView) convertView.findViewById(R.id.contactitem_nick);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // 显示群组
            if (mTag == GROUP_TAG && mGroups != null) {
                GroupModel model = mGroups.get(position);
                showGroups(viewHolder.tvCatalog, viewHolder.ivAvatar, viewHolder.tvNick, model,
                        position);
            }
            // 显示联系人
            if (mTag == CONTACT_TAG && mContacts != null) {
                showContacts(viewHolder.tvCatalog, viewHolder.ivAvatar, viewHolder.tvNick, position);
            }

            return convertView;
        }

        /**
         * The section methods are stubs: getSections returns null, a section maps to the same
         * number as a position, and every position maps to section 0.
         */
        @Override
        public int getPositionForSection(int section) {
            return section;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        class ViewHolder {
            ImageView ivAvatar;
            TextView tvCatalog; // 目录
            TextView tvNick; // 名字
        }
    }

    /**
     * beforeTextChanged and onTextChanged are left empty; all filtering happens in
     * afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filtering starts from the full lists read from the models, so a shorter query widens
        // the result again.
        String name = s.toString();
        mContacts = mContactModel.queryContacts();
        mGroups = mGroupModel.queryGroups();
        List<ContactModel> contacts = null;
        List<GroupModel> groups = null;
        // 对联系人过滤
        if (mContacts != null && mContacts.size() > 0) {
            contacts = new ArrayList<ContactModel>();
            for (ContactModel contact : mContacts) {
                // String.contains is a case-sensitive substring match. For example, "Li" keeps "Li
                // Lei" but not "li lei", and an empty query matches every name.
                if (contact.getField("name").contains(name)) {
                    contacts.add(contact);
                }
            }
        }
        // 对群组进行过滤
        if (mGroups != null && mGroups.size() > 0) {
            groups = new ArrayList<GroupModel>();
            for (GroupModel group : mGroups) {
                if (group.getField("name").contains(name)) {
                    groups.add(group);
                }
            }
        }
        // 刷新群组数据
        if (groups != null && groups.size() > 0) {
            mGroups = groups;
        } else {
            mGroups = null;
        }
        // 刷新联系人数据
        if (contacts != null && contacts.size() > 0) {
            mContacts = contacts;
        } else {
            mContacts = null;
        }
        // 通知listview刷新
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
        contactAdapter.notifyDataSetChanged();
        // 当没有内容时
        if (s.toString().equals("")) {
            // 刷新联系人数据
            mContacts = mContactModel.queryContacts();
            // 刷新群组
            mGroups = mGroupModel.queryGroups();
            // 通知listview刷新
            if (groupAdapter != null) {
                groupAdapter.notifyDataSetChanged();
            }
            contactAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Deletes stored contacts (only if the model exists) and all groups through a fresh
     * ContactsGetModel, then starts a ContactsGetTask that reports to a new ContactsGetCallback.
     * Called from onCreate, after registration, after a group is created, and once from the Timer
     * thread.
     */
    private void refreshContacts() {
        // 删除所有联系人
        if (mContactModel != null) {
            // On the registration path mContactModel is still null here, so contacts are not
            // deleted on that first refresh.
            mContactModel.delAllContact();
        }
        mContactsGet = new ContactsGetModel(this);
        mContactsGet.delAllGroup();
        ContactsGetPack pack = new ContactsGetPack();
        ContactsGetTask task = new ContactsGetTask(this, mContactsGet,
                new ContactsGetCallback(), pack, getString(R.string.tag_loading));
        task.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    class ContactsGetCallback implements IHttpRqsCallback {

        @Override
        public void handleSuccess(String msg) {
            // A null response is ignored, leaving the lists as they were.
            if (msg != null) {
                mGroups = mContactsGet.getGroups();
                List<DepartmentModel> departments = mContactsGet.getDepartments();
                // Each department with contacts replaces mContacts, so the lists are not merged;
                // with departments holding 3, 0 and 2 contacts, mContacts ends up with the last
                // department's 2.
                if (departments.size() > 0) {
                    for (DepartmentModel department : departments) {
                        try {
                            List<ContactModel> contacts = department.getContacts();
                            if (contacts.size() > 0) {
                                mContacts = contacts;
                            }
                        } catch (Exception e) {
                            Log.e("Parse departments 2 contacts", e.getMessage());
                            Log.e("Parse departments 2 contacts", "Parse departments 2 contacts wrongs");
                        }
                    }
                }

                // Rebuilds the adapters. findView reloads mContacts and mGroups from the models
                // before binding them.
                findView();
            }
        }

        @Override
        public void handleFail(Exception e) {
            // A failed request is only logged; the lists keep their current contents.
            Log.e("322 exception", String.valueOf(e.getMessage()));
        }

        @Override
        public void handleCancel() {
            Log.e("322 exception", "rqs cancel.");
        }
    }

    /**
     * Join-group body started from onItemClick. It uses mJoinGroupId, stored before the thread
     * started, and the saved nick.
     */
    @Override
    public void run() {
        Looper.prepare();
        GroupDealLogic joinGroup = new GroupDealLogic(ContactListActivity.this);
        boolean isSuc = joinGroup.joinGroup(
                WinBaseShared.getShared(ContactListActivity.this, "nick"), mJoinGroupId);
        if (isSuc) {
            // 加入群组成功
            mHandler.sendEmptyMessage(GROUP_JION_SUC);
        } else {
            // 加入群组失败
            mHandler.sendEmptyMessage(GROUP_JION_FAIL);
        }
        // As in the create thread, loop blocks after the result is sent, and this looper is not
        // stored or quit in onDestroy.
        Looper.loop();
    }
}
