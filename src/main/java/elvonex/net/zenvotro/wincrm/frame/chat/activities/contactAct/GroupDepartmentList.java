/*
 * Shows the local groups and departments as one list with section headers, filters it as the user
 * types, and also searches local contacts into a second list. On start it either reads the
 * database at once through findView or, when the "refresh" preference or the "isFresh" extra is
 * set, first downloads contacts through refreshContacts. The download runs as ContactsGetTask,
 * whose ContactsGetCallback wipes the contact table and hands mContactsGet to a ContactsLoadTask
 * thread, while mHandler handles LOAD_SUC and LOAD_FAIL on the UI thread and rebuilds the lists.
 * Both lists use one ContactAdapter class that reads the activity's fields at draw time, so
 * swapping a field and notifying the adapter changes what is shown.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.contactAct;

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
import elvonex.net.zenvotro.wincrm.frame.chat.activities.chatAct.ChatActivity;
import elvonex.net.zenvotro.wincrm.frame.chat.helper.CommonUtils;
import elvonex.net.zenvotro.wincrm.frame.chat.model.BaseModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.ContactModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.ContactsGetModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.DepartmentModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.GroupModel;
import elvonex.net.zenvotro.wincrm.frame.chat.pack.ContactsGetPack;
import elvonex.net.zenvotro.wincrm.frame.chat.task.ContactsGetTask;
import elvonex.net.zenvotro.wincrm.frame.chat.task.ContactsLoadTask;
import elvonex.net.zenvotro.wincrm.frame.chat.task.IHttpRqsCallback;

/**
 * Description：显示群组列表和部门列表 <br>
 */
public class GroupDepartmentList extends WinStatBaseActivity implements
        View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    /**
     * Extra keys used when a department row opens DepartmentContactsActivity: this one carries the
     * "departmentid" field and DEPARTMENT_NAME_TAG carries "departmentname".
     */
    public static final String DEPARTMENT_ID_TAG = "department_id";
    public static final String DEPARTMENT_NAME_TAG = "department_name";

    private TextView mPageTitleTV;
    private Button mRefreshIBN;
    private EditText mSearchET;
    private ListView mGroupDepartmentList;

    /**
     * Used only as query entry points: findView calls queryGroups and queryDepartments on them.
     */
    private GroupModel mGroupModel;
    private DepartmentModel mDepartmentModel;

    // 搜索联系人需要
    private ContactModel mContactModel;
    /**
     * Created anew on each refresh, handed to ContactsGetTask and then to ContactsLoadTask.
     */
    private ContactsGetModel mContactsGet;

    /**
     * The unfiltered groups from the last findView; search always filters this list, not
     * mShowItems, so deleting characters widens the result again.
     */
    private List<GroupModel> mGroups;
    /**
     * Rows of the upper list: all groups first, then all departments, as findView builds them, and
     * showGroups relies on that order for its headers. A search replaces it with the matching
     * groups only. It stays null until findView has run, which refreshContacts and mHandler use as
     * the "nothing shown yet" test.
     */
    private List<BaseModel> mShowItems;
    private ContactAdapter mGroupDepartmentAdapter;

    private Button mBackBN;

    /**
     * Selects which list a ContactAdapter reads; it shares the value 1 with LOAD_SUC, but the two
     * are only compared within their own switches.
     */
    private final int GROUP_DEPARTMENT_TAG = 1;

    // 搜索联系人需要
    private TextView mContactsTV;
    private ListView mContactsList;
    /**
     * Current contact search hits; null when the last search found none, in which case the contact
     * adapter reports zero rows.
     */
    private List<ContactModel> mContacts;
    private ContactAdapter mContactAdapter;
    private final int CONTACT_TAG = 2;

    /**
     * Message codes that mHandler reacts to after a contact download or load.
     */
    private final int LOAD_SUC = 1;
    public final int LOAD_FAIL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, otherwise Android throws when the window feature is
        // requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_chat_contact_list_layout);

        mPageTitleTV = (TextView) findViewById(R.id.title);
        mPageTitleTV.setText(R.string.contacts);

        mRefreshIBN = (Button) findViewById(R.id.rightbtn);
        mRefreshIBN.setOnClickListener(this);

        mSearchET = (EditText) findViewById(R.id.search_content);
        mSearchET.addTextChangedListener(this);
        mSearchET.setFocusableInTouchMode(true);

        mGroupDepartmentList = (ListView) findViewById(R.id.group_lv);
        mGroupModel = new GroupModel(this);
        mDepartmentModel = new DepartmentModel(this);

        mBackBN = (Button) findViewById(R.id.back);
        mBackBN.setVisibility(View.GONE);

        // 搜索功能需要的TextView
        mContactsTV = (TextView) findViewById(R.id.contacts_tag);

        // 判断联系人列表是否刷新过了
        SharedPreferences mSharedPreferences = getSharedPreferences("refresh",
                MODE_PRIVATE);
        boolean isRefresh = mSharedPreferences.getBoolean("refresh", false);
        // 如果Intent要求刷新，就刷新联系人列表
        boolean isRefreshIntent = getIntent().getBooleanExtra("isFresh", false);
        // The stored flag is true while a refresh is still pending and mHandler resets it to false
        // after a successful load. Example: flag false and no "isFresh" extra leads to a plain
        // database read; either one true leads to a network refresh first.
        if (!isRefresh && !isRefreshIntent) {
            // 已经刷新过了，就读取数据库
            findView();
        } else {
            // 重新刷新一遍
            refreshContacts();
        }

    }

    /**
     * Builds both lists from the database and attaches fresh adapters and click listeners. It runs
     * again after each successful load, after a failure when nothing is shown yet, and when the
     * search box is cleared. The contact list starts hidden and only appears through
     * afterTextChanged.
     */
    private void findView() {
        // 获取数据库群组和部门列表
        mGroups = mGroupModel.queryGroups();
        List<DepartmentModel> departments = mDepartmentModel
                .queryDepartments();
        mShowItems = new ArrayList<BaseModel>();
        if (mGroups != null && mGroups.size() > 0) {
            mShowItems.addAll(mGroups);
        }
        if (departments != null && departments.size() > 0) {
            mShowItems.addAll(departments);
        }
        mGroupDepartmentAdapter = new ContactAdapter(GROUP_DEPARTMENT_TAG);
        mGroupDepartmentList.setAdapter(mGroupDepartmentAdapter);
        mGroupDepartmentList.setOnItemClickListener(this);

        // 搜索功能需要的ListView，显示搜索到的联系人
        mContactsList = (ListView) findViewById(R.id.contact_lv);
        // Creating mContactAdapter here is what turns on contact search; afterTextChanged returns
        // before searching while it is still null, for example while the first refresh is running.
        mContactAdapter = new ContactAdapter(CONTACT_TAG);
        mContactsList.setAdapter(mContactAdapter);
        mContactsList.setVisibility(View.GONE);
        mContactsList.setOnItemClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Groups are matched case-insensitively by substring on "name": with groups "Sales" and "Dev"
     * and the text "DE", only "Dev" stays. Departments are not matched, so a non-empty query
     * leaves only groups in the upper list; with no groups at all that list is hidden instead.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // 先查找群组和部门
        String searchContent = s.toString();
        if (mShowItems != null) {
            List<GroupModel> groups = new ArrayList<GroupModel>();
            if (mGroups != null && mGroups.size() > 0) {
                for (GroupModel group : mGroups) {
                    // 判断是否包含
                    if (group.getField("name").toLowerCase()
                            .contains(searchContent.toLowerCase())) {
                        groups.add(group);
                    }
                }
                mShowItems = new ArrayList<BaseModel>();
                mShowItems.addAll(groups);
                // The adapter reads mShowItems on each call, so notifying it after reassigning the
                // field shows the filtered rows.
                mGroupDepartmentAdapter.notifyDataSetChanged();
            } else {
                mGroupDepartmentList.setVisibility(View.GONE);
            }
        }

        // 搜索联系人
        if (mContactAdapter == null) {
            return;
        }
        // Contacts are looked up in the database through queryContacts4Search on every edit, not
        // filtered in memory.
        mContactModel = new ContactModel(this);
        List<ContactModel> contacts = mContactModel
                .queryContacts4Search(searchContent);
        if (contacts != null && contacts.size() > 0) {
            mContactsTV.setVisibility(View.VISIBLE);
            mContactsList.setVisibility(View.VISIBLE);
            mContacts = contacts;
            mContactAdapter.notifyDataSetChanged();
        } else {
            mContactsTV.setVisibility(View.GONE);
            mContactsList.setVisibility(View.GONE);
            // Setting null makes getCount return 0, so the old hits vanish from the adapter as
            // well as being hidden.
            mContacts = null;
            mContactAdapter.notifyDataSetChanged();
        }

        // 如果搜索框为空，显示所有群组和部门
        if (searchContent.equals("")) {
            mGroupDepartmentList.setVisibility(View.VISIBLE);
            mContactsTV.setVisibility(View.GONE);
            findView();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's right button is handled; it forces a network refresh.
        switch (v.getId()) {
            case R.id.rightbtn:
                refreshContacts();
                break;

            default:
                break;
        }
    }

    /**
     * Without a network a toast is shown and the current list stays, or the list is read from the
     * database if none is shown yet. Otherwise the task
     * fetches contacts into mContactsGet and reports through ContactsGetCallback.
     */
    private void refreshContacts() {
        // 请求接口获取联系人
        if (!NetworkUtils.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.chat_no_net, Toast.LENGTH_LONG)
                    .show();
            if (mShowItems == null) {
                findView();
            }
        } else {
            // mContactModel is created here because ContactsGetCallback.handleSuccess uses it to
            // delete the old contacts.
            mContactModel = new ContactModel(this);
            mContactsGet = new ContactsGetModel(this);
            ContactsGetPack pack = new ContactsGetPack();
            ContactsGetTask task = new ContactsGetTask(this, mContactsGet,
                    new ContactsGetCallback(), pack, getResources().getString(
                    R.string.chat_refresh_contacts));
            task.execute();
        }
    }

    /**
     * Receives the outcome of ContactsGetTask. Only success with a non-null message starts
     * loading; a null message does nothing, not even a toast.
     */
    class ContactsGetCallback implements IHttpRqsCallback {

        @Override
        public void handleSuccess(String msg) {
            if (msg != null) {
                // 获取联系人列表成功
                // 删除数据库旧联系人
                mContactModel.delAllContact();

                // 展示进度框
                String contactloading = getResources().getString(
                        R.string.chat_contacts_loading);
                CommonUtils.showProgress(GroupDepartmentList.this,
                        contactloading, null);
                // 将从服务器端请求到的联系人保存到本地同时更新数据
                Thread contactLoadThread = new Thread(new ContactsLoadTask(
                        mContactsGet, mHandler));
                contactLoadThread.start();
            }

        }

        @Override
        public void handleFail(Exception e) {
            Log.e("322 exception", "rqs fail.", e);
            // Going through mHandler gives a failed request the same progress dismissal, toast and
            // database fallback as a failed load.
            mHandler.sendEmptyMessage(LOAD_FAIL);
        }

        @Override
        public void handleCancel() {
            // Only logs: no message is posted, so neither progress handling nor findView runs from
            // here.
            Log.e("322 exception", "rqs cancel.");
        }
    }

    /**
     * Created on the main thread as a field initializer, so the no-argument Handler binds to the
     * main Looper and handleMessage may touch views even when the message comes from the loader
     * thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUC:
                    CommonUtils.dismissProgress();
                    findView();

                    // 修改为已刷新
                    SharedPreferences mSharedPreferences = getSharedPreferences(
                            "refresh", MODE_PRIVATE);
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("refresh", false);
                    editor.commit();
                    break;
                case LOAD_FAIL:
                    CommonUtils.dismissProgress();
                    Toast.makeText(GroupDepartmentList.this,
                            R.string.chat_net_error, Toast.LENGTH_SHORT).show();
                    // An existing list is kept as it is; only when nothing has been built yet does
                    // it fall back to what the database holds.
                    if (mShowItems == null) {
                        findView();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * One adapter class serves both lists; tag picks the backing field, mShowItems for
     * GROUP_DEPARTMENT_TAG and mContacts for CONTACT_TAG. Fields are read on every call rather
     * than copied, so a reassigned field is seen after notifyDataSetChanged.
     */
    private class ContactAdapter extends BaseAdapter {

        private final int tag;

        public ContactAdapter(int tag) {
            this.tag = tag;
        }

        @Override
        public int getCount() {

            // A null or empty list yields 0 rows, and so does any other tag value.
            switch (tag) {
                case GROUP_DEPARTMENT_TAG:
                    if (mShowItems != null && mShowItems.size() > 0) {
                        return mShowItems.size();
                    }
                    break;
                case CONTACT_TAG:
                    if (mContacts != null && mContacts.size() > 0) {
                        return mContacts.size();
                    }
                    break;
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            switch (tag) {
                case GROUP_DEPARTMENT_TAG:
                    if (mShowItems != null && mShowItems.size() > 0) {
                        return mShowItems.get(position);
                    }
                    break;
                case CONTACT_TAG:
                    if (mContacts != null && mContacts.size() > 0) {
                        return mContacts.get(position);
                    }
                    break;
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are unused; onItemClick looks rows up by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;
            // Rows are recycled through ViewHolder, so the show methods set visibility, image and
            // text on every call, or a reused row would keep values from its previous item.
            if (convertView == null) {
                convertView = LayoutInflater.from(GroupDepartmentList.this)
                        .inflate(R.layout.item_chat_contact_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.tvCatalog = (TextView) convertView
                        .findViewById(R.id.contactitem_catalog);
                viewHolder.ivAvatar = (ImageView) convertView
                        .findViewById(R.id.contactitem_avatar_iv);
                viewHolder.tvNick = (TextView) convertView
                        .findViewById(R.id.contactitem_nick);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (tag == GROUP_DEPARTMENT_TAG && mShowItems != null
                    && mShowItems.size() > 0) {
                showGroups(viewHolder.tvCatalog, viewHolder.ivAvatar,
                        viewHolder.tvNick, position);
            }

            if (tag == CONTACT_TAG && mContacts != null && mContacts.size() > 0) {
                showContacts(viewHolder.tvCatalog, viewHolder.ivAvatar,
                        viewHolder.tvNick, position);
            }

            return convertView;
        }

        /**
         * Contacts are shown without a section header. The avatar is loaded from "largeheadurl"
         * when set; otherwise gender "0" picks the male placeholder and any other value the female
         * one.
         */
        private void showContacts(TextView tvCatalog, ImageView ivAvatar,
                                  TextView tvNick, int position) {
            ContactModel contact = mContacts.get(position);
            tvCatalog.setVisibility(View.GONE);
            tvNick.setText(contact.getField("name"));

            if (!CommonUtils.isStrEmpty(contact.getField("largeheadurl"))) {
                ImageLoader.getInstance().displayImage(
                        contact.getField("largeheadurl"), ivAvatar);
            } else {
                if (contact.getField("gender").equals("0")) {
                    ivAvatar.setImageResource(R.drawable.img_chat_avatar_male);
                } else {
                    ivAvatar.setImageResource(R.drawable.img_chat_avatar_female);
                }
            }
        }

        /**
         * Headers appear only where the row type changes, which works because findView puts every
         * group before every department. For [G1, G2, D1, D2] the group header shows at position 0
         * and the department header at position 2, while positions 1 and 3 hide it; with no
         * groups, position 0 gets the department header.
         */
        private void showGroups(TextView tvCatalog, ImageView ivAvatar,
                                TextView tvNick, int position) {
            if (position == 0) {
                BaseModel model = mShowItems.get(position);
                tvCatalog.setVisibility(View.VISIBLE);
                if (model instanceof GroupModel) {
                    tvCatalog.setText(R.string.chat_group);
                    ivAvatar.setImageResource(R.drawable.img_chat_avatar_discussion);
                    tvNick.setText(model.getField("name"));
                }
                if (model instanceof DepartmentModel) {
                    tvCatalog.setText(R.string.department);
                    ivAvatar.setImageResource(R.drawable.img_chat_avatar_department);
                    tvNick.setText(model.getField("departmentname"));
                }
            } else {
                BaseModel nowModel = mShowItems.get(position);
                BaseModel lastModel = mShowItems.get(position - 1);

                if (nowModel instanceof DepartmentModel) {
                    if (lastModel instanceof GroupModel) {
                        tvCatalog.setVisibility(View.VISIBLE);
                        tvCatalog.setText(R.string.department);
                        ivAvatar.setImageResource(R.drawable.img_chat_avatar_department);
                        tvNick.setText(nowModel.getField("departmentname"));
                    } else {
                        tvCatalog.setVisibility(View.GONE);
                        ivAvatar.setImageResource(R.drawable.img_chat_avatar_department);
                        tvNick.setText(nowModel.getField("departmentname"));
                    }
                } else {
                    // Group rows after the first never get a header, since groups only sit at the
                    // front of the list.
                    tvCatalog.setVisibility(View.GONE);
                    ivAvatar.setImageResource(R.drawable.img_chat_avatar_discussion);
                    tvNick.setText(nowModel.getField("name"));
                }

            }
        }

        class ViewHolder {
            TextView tvCatalog;// 目录
            ImageView ivAvatar;// 头像
            TextView tvNick;// 昵称
        }

    }

    /**
     * Tells the two lists apart by view id: contact rows open a chat or a details screen, group
     * rows a group chat and department rows that department's contacts.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (parent.getId() == R.id.contact_lv) {
            ContactModel contact = mContacts.get(position);
            String numStr = contact.getField("devicenum");
            // "devicenum" must be a decimal integer, or Integer.parseInt throws
            // NumberFormatException. Example: "2" opens ChatActivity, "0" opens ContactDetails.
            int num = Integer.parseInt(numStr);
            // 返回为0，显示联系人详情
            if (num > 0) {
                Intent itent = new Intent(this, ChatActivity.class);
                itent.putExtra("contactId", contact.getField("id"));
                itent.putExtra("contactName", contact.getField("name"));
                startActivity(itent);
            } else {
                Intent itent = new Intent(this, ContactDetails.class);
                itent.putExtra("contactId", contact.getField("id"));
                startActivity(itent);
            }

        } else {
            // position indexes mShowItems, the same field the adapter drew the rows from.
            BaseModel model = mShowItems.get(position);
            if (model instanceof GroupModel) {
                Intent itent = new Intent(this, ChatActivity.class);
                itent.putExtra("groupId", model.getField("id"));
                itent.putExtra("groupName", model.getField("name"));
                startActivity(itent);
            }

            if (model instanceof DepartmentModel) {
                Intent itent = new Intent(this, DepartmentContactsActivity.class);
                itent.putExtra(DEPARTMENT_ID_TAG, model.getField("departmentid"));
                itent.putExtra(DEPARTMENT_NAME_TAG,
                        model.getField("departmentname"));
                startActivity(itent);
            }
        }
    }

}
