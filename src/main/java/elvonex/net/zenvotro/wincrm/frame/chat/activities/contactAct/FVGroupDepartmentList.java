/*
 * Shows a screen listing the chat groups and departments stored locally, with a search box and a
 * refresh button that fetches contacts from the network. onCreate inflates the layout and wires
 * the listeners, then findView builds mShowItems (all groups, then all departments) and one
 * ContactAdapter per list. If the "refresh" preference or the bundle's chatTag isFresh flag is
 * set, refreshContacts also runs. A successful fetch clears stored contacts and starts
 * ContactsLoadTask on a thread, handing it mHandler; on LOAD_SUC the lists are rebuilt and the
 * flag is cleared. Item clicks open a chat, contact details or a department's contacts, depending
 * on the list and the model type.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.contactAct;

import android.app.Activity;
import android.content.Context;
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
import elvonex.net.zenvotro.wincrm.frame.fvview.AbstractFVView;

/**
 * 群组、部门列表
 */

public class FVGroupDepartmentList extends AbstractFVView implements
        View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {
	/**
	 * Message code handled by mHandler for a failed contact load; it must stay different from
	 * LOAD_SUC (1).
	 */
	public final int LOAD_FAIL = 2;
	//部门id
	public static final String DEPARTMENT_ID_TAG = "department_id";
	//部门name
	public static final String DEPARTMENT_NAME_TAG = "department_name";
	/**
	 * Host activity, set in onCreate and used for inflating, preferences, toasts and starting
	 * intents; it is null until onCreate runs.
	 */
	private Activity mActivity;
	//返回
	private Button mBackBN;
	//刷新
	private Button mRefreshIBN;
	//标题
	private TextView mPageTitleTV;
	//搜索
	private EditText mSearchET;
	//群/部门联系人适配器
	private ContactAdapter mGroupDepartmentAdapter;
	//联系人适配器
	private ContactAdapter mContactAdapter;
	//群/部门联系人列表
	private ListView mGroupDepartmentList;
	//联系人列表
	private ListView mContactsList;
	//群/部门联系人标记
	private final int GROUP_DEPARTMENT_TAG = 1;
	//联系人标记
	private final int CONTACT_TAG = 2;
	//群组模型
	private GroupModel mGroupModel;
	//部门模型
	private DepartmentModel mDepartmentModel;
	//群组实体
	private List<GroupModel> mGroups;
	//联系人实体
	private List<ContactModel> mContacts;
	//特定联系人
	private ContactModel mContactModel;
	//显示的联系人
	private List<BaseModel> mShowItems;
	//联系人模型
	private ContactsGetModel mContactsGet;
	//加载suc
	private final int LOAD_SUC = 1;
	/**
	 * Header above the contact list; afterTextChanged shows it only while a search has matching
	 * contacts.
	 */
	private TextView mContactsTV;
	/**
	 * Root view inflated in onCreate and returned by getLayoutView.
	 */
	private View mView;
	
	@Override
	public void onCreate(Activity activity, Bundle bundle) {
		super.onCreate(activity, bundle);
		// mActivity and the views must be assigned before findView, which uses mView and
		// mGroupDepartmentList.
		mActivity = activity;
		mView = LayoutInflater.from(activity).inflate(
				R.layout.acvt_chat_contact_list_layout, null);

		mPageTitleTV = (TextView) mView.findViewById(R.id.title);
		mPageTitleTV.setText(R.string.contacts);

		mRefreshIBN = (Button) mView.findViewById(R.id.rightbtn);
		mRefreshIBN.setVisibility(View.VISIBLE);
		mRefreshIBN.setOnClickListener(this);

		mSearchET = (EditText) mView.findViewById(R.id.search_content);
		mSearchET.addTextChangedListener(this);
		mSearchET.setFocusableInTouchMode(true);

		mGroupDepartmentList = (ListView) mView.findViewById(R.id.group_lv);
		mGroupModel = new GroupModel(activity);
		mDepartmentModel = new DepartmentModel(activity);

		mBackBN = (Button) mView.findViewById(R.id.back);
		mBackBN.setVisibility(View.GONE);

		mContactsTV = (TextView) mView.findViewById(R.id.contacts_tag);
        //判断是否要刷新联系人
		SharedPreferences sharedPreferences = activity.getSharedPreferences("refresh", Context.MODE_PRIVATE);
		boolean isRefresh = sharedPreferences.getBoolean("refresh", false);
		boolean isRefreshIntent = false;
		//判断是否需要刷新
		if (bundle.containsKey("chatTag")) {
			// When the key is present, the nested bundle must be non-null; a missing "isFresh"
			// reads as false.
			isRefreshIntent = bundle.getBundle("chatTag").getBoolean("isFresh");
		}
		// Both branches call findView, so stored data is shown at once; a refresh rebuilds the
		// lists again when loading finishes.
		if(!isRefresh && !isRefreshIntent){
			findView();
		} else {
			findView();
			refreshContacts();
		}
	}
    // 实例化View
	private void findView() {
		// findView runs again after an empty search and after each successful load. Every call
		// creates new adapters, reattaches click listeners and hides the contact list.
		mGroups = mGroupModel.queryGroups();
		List<DepartmentModel> departments = mDepartmentModel.queryDepartments();
		// Groups are added before departments, and showGroups relies on this order to place the
		// group and department headers.
		mShowItems = new ArrayList<BaseModel>();
		
		if(mGroups != null && mGroups.size() >0) {
			mShowItems.addAll(mGroups);
		}
		if(departments != null && departments.size()>0) {
			mShowItems.addAll(departments);
		}

		mGroupDepartmentAdapter = new ContactAdapter(GROUP_DEPARTMENT_TAG);
		mGroupDepartmentList.setAdapter(mGroupDepartmentAdapter);
		mGroupDepartmentList.setOnItemClickListener(this);

		mContactsList = (ListView) mView.findViewById(R.id.contact_lv);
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
    // 查询搜索结果
	@Override
	public void afterTextChanged(Editable s) {
		String searchContent = s.toString();
		// mShowItems is null only before findView has run, so no filtering happens then.
		if(mShowItems != null) {
			List<GroupModel> groups = new ArrayList<GroupModel>();
			if(mGroups != null && mGroups.size() >0) {
				for(GroupModel group : mGroups) {
					// Case-insensitive substring match on the group name, so an empty search
					// matches every group.
					if(group.getField("name").toLowerCase().contains(searchContent.toLowerCase())) {
						groups.add(group);
					}
				}
				// While searching, departments are dropped and only the matching groups are
				// listed. Example: groups "Sales" and "Ops" plus department D1; typing "sa" leaves
				// only "Sales".
				mShowItems = new ArrayList<BaseModel>();
				mShowItems.addAll(groups);
				mGroupDepartmentAdapter.notifyDataSetChanged();	
			} else {
				// With no groups at all, the whole group/department list is hidden and mShowItems
				// is left unchanged.
				mGroupDepartmentList.setVisibility(View.GONE);
			}
		}

		mContactModel = new ContactModel(mActivity);
		// The contact query runs on every text change, using a new ContactModel each time.
		List<ContactModel> contacts = mContactModel.queryContacts4Search(searchContent);
		// An empty result hides the earlier contact list.
		if(contacts != null && contacts.size() >0) {
			mContactsTV.setVisibility(View.VISIBLE);
			mContactsList.setVisibility(View.VISIBLE);
			// The contact adapter reads mContacts directly, so it must be replaced before
			// notifyDataSetChanged.
			mContacts = contacts;
			mContactAdapter.notifyDataSetChanged();
		} else {
			mContactsTV.setVisibility(View.GONE);
			mContactsList.setVisibility(View.GONE);
			mContacts = null;
			mContactAdapter.notifyDataSetChanged();
		}
		// Clearing the search restores the full list: findView rebuilds groups plus departments
		// and hides the contact list again.
		if(searchContent.equals("")) {
			mGroupDepartmentList.setVisibility(View.VISIBLE);
			mContactsTV.setVisibility(View.GONE);
			findView();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the refresh button is handled here; the back button is hidden in onCreate.
		case R.id.rightbtn:
			refreshContacts();
		}
	}

	// 刷新联系人
	private void refreshContacts() {
		// Without a network only a toast is shown, and the preference flag is left as it was.
		if (!NetworkUtils.isNetworkConnected(mActivity)) {// 无网络
			Toast.makeText(mActivity, R.string.chat_no_net, Toast.LENGTH_LONG)
					.show();
		} else {
			// Both models are kept in fields because ContactsGetCallback uses them after the
			// request returns.
			mContactModel = new ContactModel(mActivity);
			mContactsGet = new ContactsGetModel(mActivity);
			ContactsGetPack pack = new ContactsGetPack();
			ContactsGetTask task = new ContactsGetTask(mActivity, mContactsGet,
					new ContactsGetCallback(), pack, mActivity.getResources()
							.getString(R.string.chat_refresh_contacts));
			task.execute();
		}
	}

	class ContactsGetCallback implements IHttpRqsCallback {
		@Override
		public void handleSuccess(String result) {
			// A null result is ignored. Otherwise all stored contacts are deleted before
			// reloading, and the progress dialog stays up until mHandler dismisses it.
			if (result != null) {
				mContactModel.delAllContact();
				CommonUtils.showProgress(mActivity, mActivity
						.getResources().getString(
								R.string.chat_contacts_loading), null);
				// Loading runs on its own thread; the task is handed mHandler, whose handleMessage
				// runs on the thread of the Looper the Handler was created with.
				Thread contactLoadThread = new Thread(new ContactsLoadTask(
						mContactsGet, mHandler));
				contactLoadThread.start();
			}
		}

		@Override
		public void handleFail(Exception ex) {
			// Log.e does not accept a null message, so the message is passed through String.valueOf.
			Log.e("322 exception", String.valueOf(ex.getMessage()));
			Toast.makeText(mActivity, R.string.chat_net_error,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void handleCancel() {
			Log.e("322 exception", "rqs cancel.");
		}
	}

	/**
	 * Receives LOAD_SUC or LOAD_FAIL; both cases dismiss the progress dialog opened in
	 * handleSuccess.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_SUC:
				CommonUtils.dismissProgress();
				// Rebuilds the lists from the freshly loaded data, then clears the flag with a
				// synchronous commit so the next onCreate skips the automatic refresh.
				findView();
				SharedPreferences sharedPreferences = mActivity.getSharedPreferences("refresh", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("refresh", false);
				editor.commit();
				break;
			case LOAD_FAIL:
				// On failure the flag stays set, so the next onCreate tries the refresh again.
				CommonUtils.dismissProgress();
				Toast.makeText(mActivity, R.string.chat_net_error,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	// 列表适配器
	private class ContactAdapter extends BaseAdapter {
		/**
		 * Picks the data source, fixed at construction: GROUP_DEPARTMENT_TAG reads mShowItems and
		 * CONTACT_TAG reads mContacts.
		 */
		private final int tag;

		public ContactAdapter(int tag) {
			this.tag = tag;
		}

		@Override
		public int getCount() {
			// A null or empty source yields 0 rows.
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
			default:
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
			default:
				break;
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Ids are always 0; onItemClick works from position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycles row views, keeping the looked-up child views in a ViewHolder stored as the
			// view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_chat_contact_layout, null);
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

			// 部门/群组
			if (tag == GROUP_DEPARTMENT_TAG && mShowItems != null
					&& mShowItems.size() > 0) {
				showGroups(viewHolder.tvCatalog, viewHolder.ivAvatar,
						viewHolder.tvNick, position);
			}

			// 联系人
			if (tag == CONTACT_TAG && mContacts != null
					&& mContacts.size() > 0) {
				showContacts(viewHolder.tvCatalog, viewHolder.ivAvatar,
						viewHolder.tvNick, position);
			}
			return convertView;
		}

		// 联系人
		private void showContacts(TextView tvCatalog, ImageView ivAvatar,
				TextView tvNick, int position) {
			ContactModel contact = mContacts.get(position);
			// Contact rows never show a catalog header.
			tvCatalog.setVisibility(View.GONE);
			tvNick.setText(contact.getField("name"));
			// Uses the remote avatar when a URL is present; otherwise a gender of "0" gets the
			// male image and any other value the female one.
			if (!CommonUtils.isStrEmpty(contact.getField("largeheadurl"))) {
				ImageLoader.getInstance().displayImage(
						contact.getField("largeheadurl"), ivAvatar);
			} else {
				if (contact.getField("gender").equals("0")
						) {
					ivAvatar.setImageResource(R.drawable.img_chat_avatar_male);
				} else {
					ivAvatar.setImageResource(R.drawable.img_chat_avatar_female);
				}
			}
		}

		// 群组、部门分类
		private void showGroups(TextView tvCatalog, ImageView ivAvatar,
				TextView tvNick, int position) {
			// 第一条 是群组 或者只有部门
			if (position == 0) {
					// The first row always shows a header, labelled group or department according
					// to its type, so a list of only departments starts with the department
					// header.
					BaseModel model = mShowItems.get(position);
					tvCatalog.setVisibility(View.VISIBLE);
					if(model instanceof GroupModel) {
						tvCatalog.setText(R.string.chat_group);	
						ivAvatar.setImageResource(R.drawable.img_chat_avatar_discussion);
						tvNick.setText(model.getField("name"));
					}
					if(model instanceof DepartmentModel) {
						tvCatalog.setText(R.string.department);
						ivAvatar.setImageResource(R.drawable.img_chat_avatar_department);
						tvNick.setText(model.getField("departmentname"));
					}
			} else {
					// Later rows are compared with the row before them. Example: [G1, G2, D1, D2]
					// shows headers at 0 (group) and 2 (department), while rows 1 and 3 hide
					// theirs.
					BaseModel nowModel = mShowItems.get(position);
					BaseModel lastModel = mShowItems.get(position-1);
					if(nowModel instanceof DepartmentModel) {
						//本模块是部门，上模板是群组，本模块部门分类要显示
						if(lastModel instanceof GroupModel) {
							tvCatalog.setVisibility(View.VISIBLE);
							tvCatalog.setText(R.string.department);
							ivAvatar.setImageResource(R.drawable.img_chat_avatar_department);
							tvNick.setText(nowModel.getField("departmentname"));
						} else { //本模块部门，上模块部门，本模块部门分类不显示
							tvCatalog.setVisibility(View.GONE);
							ivAvatar.setImageResource(R.drawable.img_chat_avatar_department);
							tvNick.setText(nowModel.getField("departmentname"));
						}
					} else { //本模块群组，前模块直接显示
						// Because groups come first, a group after position 0 always follows
						// another group, so its header is hidden.
						tvCatalog.setVisibility(View.GONE);
						ivAvatar.setImageResource(R.drawable.img_chat_avatar_discussion);
						tvNick.setText(nowModel.getField("name"));
					}
					

			}
		}

		class ViewHolder {
			TextView tvCatalog;
			ImageView ivAvatar;
			TextView tvNick;
		}
	}

	// 点击联系人列表，跳转聊天详情
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A contact row maps position to mContacts, the same list the contact adapter shows.
		if(parent.getId() == R.id.contact_lv) {
			ContactModel contact = mContacts.get(position);
			String numStr = contact.getField("devicenum");
			// devicenum must be numeric text, or parseInt throws NumberFormatException.
			int num = Integer.parseInt(numStr);
			// A count above 0 opens ChatActivity with the contact's id and name; zero or less
			// opens ContactDetails with the id only.
			if (num > 0) { // 绑定设备，点击跳转聊天
				Intent itent = new Intent(mActivity, ChatActivity.class);
				itent.putExtra("contactId", contact.getField("id"));
				itent.putExtra("contactName", contact.getField("name"));
				mActivity.startActivity(itent);
			} else { // 未绑定设备，点击跳转详情
				Intent itent = new Intent(mActivity, ContactDetails.class);
				itent.putExtra("contactId", contact.getField("id"));
				mActivity.startActivity(itent);
			}
		} else {
			// Position indexes mShowItems, which is the same list the group/department adapter
			// renders, including while a search is filtering it.
			BaseModel model = mShowItems.get(position);
			if (model instanceof GroupModel) {
				Intent itent = new Intent(mActivity,
						ChatActivity.class);
				itent.putExtra("groupId", model.getField("id"));
				itent.putExtra("groupName", model.getField("name"));
				mActivity.startActivity(itent);
			} 
			if (model instanceof DepartmentModel) {
				Intent itent = new Intent(mActivity, DepartmentContactsActivity.class);
				// The public constants are used as keys so the receiving activity can read the
				// extras with the same names.
				itent.putExtra(DEPARTMENT_ID_TAG, model.getField("departmentid"));
				itent.putExtra(DEPARTMENT_NAME_TAG, model.getField("departmentname"));
				mActivity.startActivity(itent);
			}
		}

	}
	
	@Override
    public View getLayoutView() {
        // Returns the root inflated in onCreate, which is null if called before it.
        return mView;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
