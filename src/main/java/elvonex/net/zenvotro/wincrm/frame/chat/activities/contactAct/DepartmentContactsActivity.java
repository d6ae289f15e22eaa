/*
 * Lists the contacts of one department, named by the department_id and department_name extras, and
 * lets the user narrow them by name. onCreate loads the department's contacts into mContacts. The
 * inner ContactAdapter reads that field on every count and row request, so the view is refreshed
 * by replacing the list and calling notifyDataSetChanged. Each change to the search box rebuilds
 * mContacts from a fresh query of the whole department. Tapping a row opens either the chat screen
 * or the contact details screen, depending on the contact's devicenum field, and then closes this
 * screen.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.contactAct;

import android.content.Intent;
import android.os.Bundle;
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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.chat.activities.chatAct.ChatActivity;
import elvonex.net.zenvotro.wincrm.frame.chat.helper.CommonUtils;
import elvonex.net.zenvotro.wincrm.frame.chat.model.ContactModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.DepartmentModel;

public class DepartmentContactsActivity extends WinStatBaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, TextWatcher {

	private ListView mContactsLV;

	private Button mBackBN;

	private TextView mTitleTV;

	private Button mFunctionIBN;

	private ContactAdapter mAdapter;

	private String departmentId;

	private DepartmentModel mDepartmentModel;

	private ContactModel mContactModel;

	private List<ContactModel> mContacts;
	
	private EditText mSearchET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acvt_chat_notice_list_layout);

		// The same department id is reused by every search in afterTextChanged to query the full
		// member list again.
		departmentId = getIntent().getStringExtra("department_id");
		String departmentName = getIntent().getStringExtra("department_name");
		
		mSearchET = (EditText)findViewById(R.id.search_content);
		mSearchET.addTextChangedListener(this);
		mSearchET.setFocusableInTouchMode(true);

		// 标题
		mTitleTV = (TextView) findViewById(R.id.title);
		mTitleTV.setText(departmentName);

		mDepartmentModel = new DepartmentModel(this);
		mContactModel = new ContactModel(this);

		mDepartmentModel = mDepartmentModel.getDepartment(departmentId);
		try {
			// If this query throws, the error is only logged and mContacts stays null; getCount
			// then reports zero rows, so the list opens empty.
			mContacts = mContactModel.queryDepartment(departmentId);
		} catch (Exception e) {
			Log.e("DepartmentContactsActivity", "Failed to query department contacts", e);
		}

		mBackBN = (Button) findViewById(R.id.back);
		mBackBN.setOnClickListener(this);

		mFunctionIBN = (Button) findViewById(R.id.rightbtn);
		// The right-hand title button has no use on this screen, so it is hidden.
		mFunctionIBN.setVisibility(View.GONE);

		mContactsLV = (ListView) findViewById(R.id.lv_notice);
		mAdapter = new ContactAdapter();
		mContactsLV.setAdapter(mAdapter);
		mContactsLV.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the current mContacts, which is the filtered list while a search is
		// active, so it matches the row the user sees.
		ContactModel contact = mContacts.get(position);
		String numStr = contact.getField("devicenum");
		// num stays 0 when devicenum does not parse as an integer; for example "2" opens the chat,
		// while "0" or "x" opens the details screen.
		int num = 0;
		try {
			num = Integer.parseInt(numStr);
		} catch (Exception e) {

		}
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
		// This screen closes after either launch, so going back from the next screen skips it.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String searchContent = s.toString();
		// Matching is a case-insensitive substring test on the name, so "an" keeps both "Anna" and
		// "Dan".
		if (!CommonUtils.isStrEmpty(searchContent)) {
			List<ContactModel> searchResult = new ArrayList<ContactModel>();
			// filter the whole department, not the previous result
			for (ContactModel contact : mContactModel.queryDepartment(departmentId)) {
				if (contact.getField("name").toLowerCase().contains(searchContent.toLowerCase())) {
					searchResult.add(contact);
				}
			}
			this.mContacts = searchResult;
			mAdapter.notifyDataSetChanged();
		}
		// Clearing the box restores the full, unfiltered department list.
		if("".equals(searchContent)){
			mContacts = mContactModel.queryDepartment(departmentId);
			mAdapter.notifyDataSetChanged();
		}
	}

	private class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// mContacts is null when the initial query failed, so the count falls back to zero.
			return mContacts != null ? mContacts.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mContacts != null ? mContacts.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; onItemClick relies on the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on each call and convertView is not consulted, so every
			// bind sets all of the row's fields afresh.
			View view = LayoutInflater.from(DepartmentContactsActivity.this).inflate(
					R.layout.item_chat_contact_layout, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvCatalog = (TextView) view.findViewById(R.id.contactitem_catalog);
			viewHolder.ivAvatar = (ImageView) view.findViewById(R.id.contactitem_avatar_iv);
			viewHolder.tvNick = (TextView) view.findViewById(R.id.contactitem_nick);
			view.setTag(viewHolder);
			
			ContactModel contact = mContacts.get(position);
			viewHolder.tvCatalog.setVisibility(View.GONE);
			viewHolder.tvNick.setText(contact.getField("name"));
			
			// A non-empty largeheadurl is loaded through ImageLoader; otherwise gender "0" gets
			// the male placeholder and any other value gets the female one.
			if(!CommonUtils.isStrEmpty(contact.getField("largeheadurl"))){
				ImageLoader.getInstance().displayImage(contact.getField("largeheadurl"), viewHolder.ivAvatar);
			}else{
				if(contact.getField("gender").equals("0")){
					viewHolder.ivAvatar.setImageResource(R.drawable.img_chat_avatar_male);
				}else{
					viewHolder.ivAvatar.setImageResource(R.drawable.img_chat_avatar_female);
				}
			}

			return view;
		}

		class ViewHolder {
			TextView tvCatalog;
			ImageView ivAvatar;
			TextView tvNick;
		}

	}

}
