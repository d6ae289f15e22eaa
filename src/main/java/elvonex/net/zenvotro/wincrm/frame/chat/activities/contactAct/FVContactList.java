/*
 * A screen shown inside a host activity that lists chat groups and contacts from local models,
 * filters them by name, creates or joins a group and opens a chat. onCreate inflates the layout,
 * starts the WebSocket service and schedules one delayed refresh. onShow sends the user to
 * registration when no nick is stored; otherwise it loads the models, asks the server for fresh
 * data and binds both lists through findView. refreshContacts runs an HTTP task whose callback
 * rewrites the local store and binds the lists again. Group creation and joining run on worker
 * threads and report back to mHandler with message codes, and both adapters read the shared
 * mGroups and mContacts fields directly.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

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

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.ws.service.WebSocketService;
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
import elvonex.net.zenvotro.wincrm.frame.fvview.AbstractFVView;

/**
 * 联系人与群组列表
 */
public class FVContactList extends AbstractFVView implements View.OnClickListener,
        TextWatcher, AdapterView.OnItemClickListener, Runnable {
    /**
     * Root of the inflated layout, returned by getLayoutView; findView looks up every child view
     * inside it.
     */
    private View mView;
    private Button backBN;
    private ListView mGroupsLV;
    private ListView mContactsLV;
    /**
     * Lists the two adapters display. Search filtering, the refresh callback and findView all
     * reassign them, and null is shown as an empty list.
     */
    private List<GroupModel> mGroups;
    private List<ContactModel> mContacts;
    private ContactModel mContactModel;
    private GroupModel mGroupModel;
    private ContactAdapter groupAdapter;
    private ContactAdapter contactAdapter;
    private Button functionIBN;
    /**
     * Passed to ContactAdapter to choose whether it shows mGroups or mContacts.
     */
    private static final int GROUP_TAG = 0;
    private static final int CONTACT_TAG = 1;
    private Activity mActivity;
    private EditText mSearchET;
    /**
     * Model filled by the latest ContactsGetTask; ContactsGetCallback reads the groups and
     * departments from it.
     */
    private ContactsGetModel mContactsGet;
    /**
     * 5 * 60 * 1000 = 300000 milliseconds.
     */
    private static final int REFRESH_DELAY = 5 * 60 * 1000; //定时器延时
    // The refresh timer and its task's looper, released in onDestroy.
    private Timer mRefreshTimer;
    /**
     * Volatile because the timer thread writes it and onDestroy reads it on another thread.
     */
    private volatile Looper mRefreshLooper;
    // android中所有的UI都是通过消息机制进行处理
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Closes the progress dialog opened in onClick, then fetches again so the new
                // group can appear in the list.
                case GROUP_CREATE_SUC: {
                    if (DialogUtils.isShowingProgressDialog()) {
                        DialogUtils.closeProgressDialog();
                    }

                    Toast.makeText(mActivity, R.string.chat_create_succ, Toast.LENGTH_SHORT).show();
                    refreshContacts();
                }
                break;
                case GROUP_CREATE_FAIL: {

                    if (DialogUtils.isShowingProgressDialog()) {
                        DialogUtils.closeProgressDialog();
                    }

                    Toast.makeText(mActivity, R.string.chat_create_fail, Toast.LENGTH_SHORT).show();
                }
                break;
                // Opens the group chat with the id and name that onItemClick stored before it
                // started the join thread.
                case GROUP_JION_SUC: {

                    if (DialogUtils.isShowingProgressDialog()) {
                        DialogUtils.closeProgressDialog();
                    }

                    Intent gItent = new Intent();
                    gItent.putExtra(GROUP_ID_TAG, mJoinGroupId);
                    gItent.putExtra(GROUP_NAME_TAG, mJoinGroupName);
                    gItent.setClass(mActivity, ChatActivity.class);
                    mActivity.startActivity(gItent);
                }
                break;
                case GROUP_JION_FAIL: {
                    if (DialogUtils.isShowingProgressDialog()) {
                        DialogUtils.closeProgressDialog();
                    }

                    Toast.makeText(mActivity, R.string.chat_join_fial, Toast.LENGTH_SHORT).show();
                }
                break;
                default:
                    break;
            }
        }

    };
    /**
     * Extra keys put on the Intent to ChatActivity: the contact pair for one-to-one chats, the
     * group pair for group chats.
     */
    public static final String CONTACT_ID_TAG = "contactId";
    public static final String CONTACT_NAME_TAG = "contactName";

    public static final String GROUP_ID_TAG = "groupId";
    public static final String GROUP_NAME_TAG = "groupName";
    /**
     * Message codes that the worker threads send to mHandler; each success and failure pair closes
     * the same progress dialog.
     */
    private static final int GROUP_CREATE_SUC = 10;
    private static final int GROUP_CREATE_FAIL = 11;
    private static final int GROUP_JION_SUC = 12;
    private static final int GROUP_JION_FAIL = 13;
    private TextView mPageTitle;

    @Override
    public void onCreate(Activity activity, Bundle args) {
        mActivity = activity;
        super.onCreate(activity, args);
        mView = LayoutInflater.from(activity).inflate(R.layout.acvt_chat_contact_list_layout, null);

        // Runs on every onCreate; for a service that is already running, Android delivers another
        // start command rather than creating a second instance.
        Intent itent = new Intent(activity, WebSocketService.class);
        activity.startService(itent);

        //启动一个定时器，5分钟后同步一次数据
        mRefreshTimer = new Timer();
        // The delay-only schedule runs once, five minutes after onCreate, not every five minutes,
        // unless onDestroy cancels it first.
        mRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A Timer thread has no Looper. Preparing one lets code run from this thread
                // create Handlers or Toasts, and loop() then keeps this thread running until that
                // looper is quit in onDestroy.
                Looper.prepare();
                // Kept so that onDestroy can quit this looper and let the timer thread finish.
                mRefreshLooper = Looper.myLooper();
                // Runs on the timer thread, not on the thread that created this screen.
                refreshContacts();
                Looper.loop();
            }
        }, REFRESH_DELAY);
    }

    /**
     * With an empty nick, the result comes back in onActivityResult. In that branch neither
     * findView nor super.onShow runs here; the lists are bound later by the refresh callback.
     */
    @Override
    public void onShow() {
        //如果已经注册过 则不再注册
        String nick = WinBaseShared.getShared(mActivity, "nick");

        if (TextUtils.isEmpty(nick)) {

            Intent i = new Intent(mActivity, UserRegisterActivity.class);
            mActivity.startActivityForResult(i, Constants.REQUEST_REGISTER_CODE);
        } else {
            // The models are created before the refresh so the callback can clear local contacts
            // through mContactModel.
            mContactModel = new ContactModel(mActivity);
            mGroupModel = new GroupModel(mActivity);
            // The refresh completes later through ContactsGetCallback, so findView first binds
            // whatever the local models already hold.
            refreshContacts();
            findView();
            super.onShow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * cancel() drops the timer task if it has not run yet. If it has already run, its thread is
     * blocked in Looper.loop and only quit() ends it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mRefreshTimer.cancel();
        if (mRefreshLooper != null) {
            mRefreshLooper.quit();
        }
    }

    /**
     * Called from onShow and again after each successful refresh. Each call reloads both lists
     * from the local models and builds new adapters.
     */
    private void findView() {
        mPageTitle = (TextView) mView.findViewById(R.id.title);
        mPageTitle.setText(R.string.chat_contacts);
        mGroupsLV = (ListView) mView.findViewById(R.id.group_lv);
        mContactsLV = (ListView) mView.findViewById(R.id.contact_lv);

        mSearchET = (EditText) mView.findViewById(R.id.search_content);
        mSearchET.addTextChangedListener(this);

        if (mContactModel == null) {
            mContactModel = new ContactModel(mActivity);
        }
        mContacts = mContactModel.queryContacts();

        if (mGroupModel == null) {
            mGroupModel = new GroupModel(mActivity);
        }
        mGroups = mGroupModel.queryGroups();

        // The group adapter is created only when the query returns a list, so groupAdapter can
        // stay null; afterTextChanged checks for that.
        if (mGroups != null) {
            groupAdapter = new ContactAdapter(GROUP_TAG);
            mGroupsLV.setAdapter(groupAdapter);
            mGroupsLV.setOnItemClickListener(this);
        }

        // The contact adapter is always created; a null mContacts simply gives zero rows through
        // getCount.
        contactAdapter = new ContactAdapter(CONTACT_TAG);
        mContactsLV.setAdapter(contactAdapter);
        mContactsLV.setOnItemClickListener(this);

        //隐藏返回按钮
        backBN = (Button) mView.findViewById(R.id.back);
        // The back button is hidden, and onClick has no branch for its id.
        backBN.setVisibility(View.GONE);
        backBN.setOnClickListener(this);

        // The right-hand button opens the create-group dialog handled in onClick.
        functionIBN = (Button) mView.findViewById(R.id.rightbtn);
        functionIBN.setBackgroundResource(R.drawable.selector_btn_group_create);
        functionIBN.setOnClickListener(this);

        functionIBN.setVisibility(View.VISIBLE);
    }

    /**
     * The catalog header is set visible with the group title only for the first row; every row
     * gets the default group image and the group's "name" field.
     */
    private void showGroups(TextView tvCatalog, ImageView ivAvatar, TextView tvNick, GroupModel model, int position) {
        if (position == 0) {
            tvCatalog.setVisibility(View.VISIBLE);
            tvCatalog.setText(R.string.chat_group);
        }

        ivAvatar.setImageResource(R.drawable.selector_group_head);// 默认组头像

        tvNick.setText(model.getField("name"));
    }

    /**
     * Reads the row from mContacts at position. An empty "largeheadurl" gives the default avatar;
     * otherwise ImageLoader loads that URL into the view.
     */
    private void showContacts(TextView tvCatalog, ImageView ivAvatar, TextView tvNick, int position) {
        if (position == 0) {
            tvCatalog.setVisibility(View.VISIBLE);
            tvCatalog.setText(R.string.chat_contacts);
        }

        String headtag = mContacts.get(position).getField("largeheadurl");
        if (TextUtils.isEmpty(headtag)) {
            ivAvatar.setImageResource(R.drawable.img_mmbr_avatar_user);// 默认好友头像
        } else {
            ImageLoader.getInstance().displayImage(headtag, ivAvatar);
        }

        tvNick.setText(mContacts.get(position).getField("name"));
    }


    /**
     * 中文转拼音首字母
     */
    public static String converterToFirstSpell(String chines) {
        String pinyinName = "";
        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);// 输出大写
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);// 输出不带声调
        for (int i = 0; i < nameChar.length; i++) {
            // Characters above 128 are replaced by the first letter of their first pinyin reading,
            // uppercase and without tone; one without a reading (such as "（") is kept. Characters
            // up to 128 are copied unchanged, so "张a" gives "Za".
            if (nameChar[i] > 128)// 如果不是英文，就获取第一个字母
            {
                try {
                    String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
                    pinyinName = pinyinName + (pinyin.length > 0 ? pinyin[0].charAt(0) : nameChar[i]);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // When the format is rejected, nothing is appended for that character, so it
                    // is dropped from the result.
                    e.printStackTrace();
                }
            } else// 如果是英文
            {
                pinyinName += nameChar[i];
            }
        }

        return pinyinName;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightbtn: {
                // The dialog's content view is inflated here so the positive-button listener can
                // find the name field inside it.
                final View groupCreateView = LayoutInflater.from(mActivity).inflate(R.layout.wgt_chat_group_create_layout, null);
                new AlertDialog.Builder(mActivity).setTitle(R.string.chat_create_group).setView(groupCreateView)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final EditText mGroupNameET = (EditText) groupCreateView.findViewById(R.id.group_name_et);
                                final String groupName = mGroupNameET.getText().toString();

                                // An empty name only shows a toast; the standard AlertDialog
                                // button has already dismissed the dialog, so the user must open
                                // it again.
                                if (TextUtils.isEmpty(groupName)) {
                                    Toast.makeText(mActivity, R.string.chat_group_name_can_not_empty, Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    // This progress dialog is closed by the handler through
                                    // closeProgressDialog on both GROUP_CREATE_SUC and
                                    // GROUP_CREATE_FAIL.
                                    DialogUtils.showProgressDialog(mActivity, mActivity.getString(R.string.chat_creating_group));
                                    // Group creation runs off the calling thread. Looper.prepare
                                    // lets code on this thread create Handlers, and Looper.loop
                                    // then blocks, so the thread stays alive after the message is
                                    // sent.
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Looper.prepare();
                                            GroupDealLogic groupCreate = new GroupDealLogic(mActivity);
                                            // Creates the group under the stored nick; the boolean
                                            // result only chooses which message code mHandler
                                            // receives.
                                            boolean isSuc = groupCreate.createGroup(
                                                    WinBaseShared.getShared(mActivity, "nick"),
                                                    groupName);
                                            if (isSuc) {
                                                mHandler.sendEmptyMessage(GROUP_CREATE_SUC);
                                            } else {
                                                mHandler.sendEmptyMessage(GROUP_CREATE_FAIL);
                                            }
                                            Looper.loop();
                                        }
                                    }).start();
                                }
                            }
                        }).create().show();
            }
            break;
            default: {
                ;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            // 群跳转
            case R.id.group_lv: {
                // position indexes the current mGroups, which after filtering is the same list the
                // adapter shows, so the clicked row matches.
                String groupId = mGroups.get(position).getField("id");
                String groupName = mGroups.get(position).getField("name");

                // Stored in fields because run() takes no arguments, and the GROUP_JION_SUC
                // handler reads them as well.
                mJoinGroupId = groupId;
                mJoinGroupName = groupName;

                DialogUtils.showProgressDialog(mActivity, mActivity.getString(R.string.chat_joining_group));
                // The thread runs this class's run() method, which performs the join.
                Thread joinGroupTh = new Thread(this);
                joinGroupTh.start();
            }
            break;
            // 单聊跳转
            case R.id.contact_lv: {
                // A one-to-one chat needs no network step; ChatActivity is started directly with
                // the contact's id and name.
                String contactId = mContacts.get(position).getField("id");
                String contactName = mContacts.get(position).getField("name");
                Intent itent = new Intent();
                itent.putExtra(CONTACT_ID_TAG, contactId);
                itent.putExtra(CONTACT_NAME_TAG, contactName);
                itent.setClass(mActivity, ChatActivity.class);
                mActivity.startActivity(itent);
            }
            break;
            default: {
                ;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    // 文本搜索功能实现
    @Override
    public void afterTextChanged(Editable s) {
        // Filtering uses a case-sensitive contains on the "name" field. For example, with contacts
        // "Li Ming" and "Wang", typing "Li" keeps only "Li Ming", and typing "li" keeps neither.
        String name = s.toString();
        mContacts = mContactModel.queryContacts();
        mGroups = mGroupModel.queryGroups();
        List<ContactModel> contacts = null;
        List<GroupModel> groups = null;
        if (mContacts != null && mContacts.size() > 0) {
            contacts = new ArrayList<ContactModel>();
            for (ContactModel contact : mContacts) {
                if (contact.getField("name").contains(name)) {
                    contacts.add(contact);
                }
            }
        }

        if (mGroups != null && mGroups.size() > 0) {
            groups = new ArrayList<GroupModel>();
            for (GroupModel group : mGroups) {
                if (group.getField("name").contains(name)) {
                    groups.add(group);
                }
            }
        }

        // A filter with no match sets the field to null, so getCount reports 0 and the list shows
        // nothing.
        if (groups != null && groups.size() > 0) {
            mGroups = groups;
        } else {
            mGroups = null;
        }

        if (contacts != null && contacts.size() > 0) {
            mContacts = contacts;
        } else {
            mContacts = null;
        }

        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
        contactAdapter.notifyDataSetChanged();

        // Filtering starts from the full lists read from the local models above, so deleting
        // characters widens the result again. An empty box reloads them here as well.
        if (s.toString().equals("")) {
            mContacts = mContactModel.queryContacts();
            mGroups = mGroupModel.queryGroups();
            if (groupAdapter != null) {
                groupAdapter.notifyDataSetChanged();
            }
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新联系人
     */
    private void refreshContacts() {
        // A new model is built for each request and stored in mContactsGet, because
        // ContactsGetCallback reads its results from that field.
        mContactsGet = new ContactsGetModel(mActivity);
        ContactsGetPack pack = new ContactsGetPack();
        ContactsGetTask task = new ContactsGetTask(mActivity, mContactsGet, new ContactsGetCallback(), pack,
                mActivity.getString(R.string.tag_loading));
        task.execute();
    }

    /**
     * 定义HTTP接口回调
     */
    class ContactsGetCallback implements IHttpRqsCallback {

        @Override
        public void handleSuccess(String msg) {
            try {
                if (msg != null) {
                    JSONObject object = new JSONObject(msg);
                    if (object.has("msg")) {
                        String rspMsg = object.getString("msg");
                        // 只有成功才更新联系人列表
                        if (rspMsg.equals("success")) {
                            // Local contacts are cleared only when mContactModel exists; the
                            // groups held by the fetched model are always cleared.
                            if (mContactModel != null)
                                mContactModel.delAllContact();
                            mContactsGet.delAllGroup();

                            mGroups = mContactsGet.getGroups();

                            List<DepartmentModel> departments = mContactsGet.getDepartments();
                            // Only the last department with a non-empty contact list is kept. For
                            // departments with 3, 0 and 2 contacts, mContacts ends as the third
                            // department's 2 contacts.
                            if (departments.size() > 0) {
                                for (DepartmentModel department : departments) {
                                    try {
                                        List<ContactModel> contats = department.getContacts();
                                        if (contats.size() > 0) {
                                            mContacts = contats;
                                        }
                                    } catch (Exception e) {
                                        Log.e("Parse departments 2 contacts", e.getMessage());
                                        Log.e("Parse departments 2 contacts", "Parse departments 2 contacts wrongs");
                                    }
                                }
                            }

                            // Rebinds the screen; findView reloads both lists from the local
                            // models.
                            findView();
                        }
                    }
                }
            } catch (JSONException e) {

            }
        }

        @Override
        public void handleFail(Exception e) {
            // Only logs; the displayed lists stay unchanged.
            Log.e("322 exception", String.valueOf(e.getMessage()));
        }

        @Override
        public void handleCancel() {
            Log.e("322 exception", "rqs cancel.");
        }
    }

    /********************************************************
     *
     * List item adapter
     *
     ********************************************************/
    private String mJoinGroupId;
    /**
     * The group chosen in onItemClick, read by run() and by the GROUP_JION_SUC handler.
     */
    private String mJoinGroupName;

    /**
     * One adapter class serves both lists, chosen by mTag. It reads the outer fields on each call,
     * so reassigning them and calling notifyDataSetChanged changes what is shown.
     */
    private class ContactAdapter extends BaseAdapter implements SectionIndexer {
        private final int mTag;

        public ContactAdapter(int tag) {
            mTag = tag;
        }

        @Override
        public int getCount() {
            switch (mTag) {
                case GROUP_TAG: {
                    // A null or empty list counts as 0 rows.
                    return (mGroups == null || mGroups.isEmpty()) ? 0 : mGroups.size();
                }
                case CONTACT_TAG: {
                    return (mContacts == null || mContacts.isEmpty()) ? 0 : mContacts.size();
                }
                default: {
                    return 0;
                }
            }
        }

        @Override
        public Object getItem(int position) {
            switch (mTag) {
                case GROUP_TAG: {
                    return (mGroups == null || mGroups.isEmpty()) ? null : mGroups.get(position);
                }
                case CONTACT_TAG: {
                    return (mContacts == null || mContacts.isEmpty()) ? null : mContacts.get(position);
                }
                default: {
                    return null;
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_chat_contact_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
                viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
                viewHolder.tvNick = (TextView) convertView.findViewById(R.id.contactitem_nick);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The null check covers a list that filtering or a refresh has set to null.
            if (mTag == GROUP_TAG && mGroups != null) {
                GroupModel model = mGroups.get(position);
                showGroups(viewHolder.tvCatalog, viewHolder.ivAvatar, viewHolder.tvNick, model, position);
            }

            if (mTag == CONTACT_TAG && mContacts != null) {
                showContacts(viewHolder.tvCatalog, viewHolder.ivAvatar, viewHolder.tvNick, position);
            }

            return convertView;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public int getPositionForSection(int section) {
            return section;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        class ViewHolder {
            TextView tvCatalog;// 目录
            ImageView ivAvatar;// 头像
            TextView tvNick;// 昵称
        }

    }

    @Override
    public void run() {
        Looper.prepare();
        GroupDealLogic joinGroup = new GroupDealLogic(mActivity);
        // Joins the group stored in mJoinGroupId under the stored nick.
        boolean isSuc = joinGroup.joinGroup(
                WinBaseShared.getShared(mActivity, "nick"),
                mJoinGroupId);
        if (isSuc) {
            mHandler.sendEmptyMessage(GROUP_JION_SUC);
        } else {
            mHandler.sendEmptyMessage(GROUP_JION_FAIL);
        }
        Looper.loop();
    }

    @Override
    public View getLayoutView() {
        // Null until onCreate has inflated the layout.
        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.REQUEST_REGISTER_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String nick = data.getStringExtra("nick");
                    String userHead = data.getStringExtra("userpic");

                    WinBaseShared.setShared(mActivity, "nick", nick);
                    WinBaseShared.setShared(mActivity, "userpic", userHead);

                    if (!TextUtils.isEmpty(WinBaseShared.getShared(mActivity, "nick"))) {
                        refreshContacts();
                    } else {
                        // Both branches refresh; when the stored nick reads back empty, this one
                        // first pauses 500 ms on the calling thread.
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
    }
}
