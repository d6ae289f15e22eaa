/*
 * Shows one chat group's name, description and member list, loaded by a GroupDetailTask that
 * onCreate starts with the launching intent's "groupId" as the "id" request parameter. The task
 * reports back through GroupDetailCallback. On a response, the callback takes the contacts from
 * the shared GroupModel and only then binds the widgets through findView, so nothing is wired
 * until a reply arrives. Tapping a member opens ChatActivity for that contact, the right-hand
 * button reruns the same request, and onDestroy closes the model's database.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.groupAct;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.frame.chat.activities.chatAct.ChatActivity;
import elvonex.net.zenvotro.wincrm.frame.chat.model.ContactModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.GroupModel;
import elvonex.net.zenvotro.wincrm.frame.chat.pack.GroupPack;
import elvonex.net.zenvotro.wincrm.frame.chat.task.GroupDetailTask;
import elvonex.net.zenvotro.wincrm.frame.chat.task.IHttpRqsCallback;

public class GroupDetailActivity extends WinStatBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Request pack created once in onCreate and handed to every task, including reruns from the
     * right-hand button.
     */
    private GroupPack mPack;
    private GroupDetailTask mTask;
    private GroupModel mGroupModel;

    private TextView mPageTitleTV;
    private Button mBackBN;
    private Button mFunctionIBN;

    /**
     * Holds the single "id" entry, shared by the first task and each rerun so all of them query
     * the same group.
     */
    private Map<String, String> rqsParams;

    private String mGroupId;
    private TextView mGroupNameTV;
    private TextView mGroupDescTV;
    private ListView mContactsLV;

    /**
     * Assigned from the group model only when the response lists at least one contact, and null
     * before that. Both the list adapter and onItemClick read it.
     */
    private List<ContactModel> mContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.acvt_chat_group_info_layout);
        // Any exception while building or starting the task only shows a toast. The views stay
        // unbound because findView is called only from the callback.
        try {
        	mGroupModel = new GroupModel(this);
        	mGroupId = getIntent().getStringExtra("groupId");
        	mPack = new GroupPack(1);

        	rqsParams = new HashMap<String, String>();
        	rqsParams.put("id", mGroupId);

        	mTask = new GroupDetailTask(GroupDetailActivity.this, mGroupModel,
                new GroupDetailCallback(), mPack, getString(R.string.tag_loading));
        	mTask.setRqsParams(rqsParams);
        	mTask.execute();
        } catch (Exception e) {
            Toast.makeText(this, R.string.chat_group_detail_fail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up and wires every widget and fills name and description from the model's "name" and
     * "describe" fields. It must run after the task has filled the model, which is why only the
     * callback calls it.
     */
    private void findView() {
        mPageTitleTV = (TextView)findViewById(R.id.title);
        mPageTitleTV.setText(R.string.group_detail);

        mGroupNameTV = (TextView)findViewById(R.id.group_name);
        mGroupNameTV.setText(mGroupModel.getField("name"));

        mGroupDescTV = (TextView)findViewById(R.id.group_desc);
        mGroupDescTV.setText(mGroupModel.getField("describe"));

        mContactsLV = (ListView)findViewById(R.id.contact_lv);
        // The adapter holds the list reference passed here, so it shows whatever mContacts pointed
        // to when findView ran.
        mContactsLV.setAdapter(new ContactListAdapter(mContacts));
        mContactsLV.setOnItemClickListener(this);

        mBackBN = (Button)findViewById(R.id.back);
        mBackBN.setOnClickListener(this);

        mFunctionIBN = (Button)findViewById(R.id.rightbtn);
        mFunctionIBN.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            // Builds a new task with the same params, pack and loading text rather than executing
            // mTask again.
            case R.id.rightbtn:
                mTask = new GroupDetailTask(GroupDetailActivity.this, mGroupModel,
                        new GroupDetailCallback(), mPack, getResources().getString(R.string.tag_loading));
                mTask.setRqsParams(rqsParams);
                mTask.execute();
                break;
        }
    }

    /**
     * Public with a single View parameter, the shape Android uses for layout onClick handlers. It
     * goes back through NaviEngine with a flip-from-left animation.
     */
    public void btnBackSend(View view) {
        NaviEngine.doJumpBack(this, NaviEngine.NAVI_ANIMATION_FLIP_FROM_LEFT);  	
    }

    private class GroupDetailCallback implements IHttpRqsCallback {

        @Override
        public void handleSuccess(String jsonstr) {
            // A null body counts as a network error and leaves the views unbound.
            if(null != jsonstr) {
                Log.e("GroupDetails",jsonstr);
                try {
                    JSONObject jsonObject = new JSONObject(jsonstr);
                    // org.json's getJSONArray throws JSONException when "contacts" is missing, so
                    // a missing key ends in the catch block. An empty array takes this branch
                    // instead.
                    if(null == jsonObject.getJSONArray("contacts") ||
                            jsonObject.getJSONArray("contacts").length() < 1) {
                        Toast.makeText(GroupDetailActivity.this,
                                R.string.chat_contacts_get_fail, Toast.LENGTH_LONG).show();
                        findView();
                        return;
                    }
                    // Members are read from mGroupModel, not from the parsed JSON. The JSON is
                    // only checked for a non-empty "contacts" array.
                    mContacts = mGroupModel.getContacts();
                    mFunctionIBN = (Button)findViewById(R.id.rightbtn);
                    // Hides the rerun button once members were loaded.
                    mFunctionIBN.setVisibility(View.GONE);
                } catch (Exception e) {
                    Toast.makeText(GroupDetailActivity.this,
                            R.string.chat_contacts_get_fail, Toast.LENGTH_LONG).show();
                }
                // Views are bound only after a response arrives. An empty contact list binds them
                // before returning above, and a parse failure still falls through and binds with
                // whatever mContacts holds.
                findView();
            } else {
                Toast.makeText(GroupDetailActivity.this, R.string.chat_net_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void handleFail(Exception err) {
            // String.valueOf turns a missing message into the text "null" for the log call.
            Log.e("GroupDetails Task", String.valueOf(err.getMessage()));
            Toast.makeText(GroupDetailActivity.this, R.string.error_promote, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void handleCancel() {
            Log.e("GroupDetails Task", "group details cancel");
            Toast.makeText(GroupDetailActivity.this, R.string.error_promote, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Adapter over the list reference given at construction. A null or empty list yields zero
     * rows.
     */
    private class ContactListAdapter extends BaseAdapter {

        private final List<ContactModel> contacts;

        public ContactListAdapter(List<ContactModel> contacts) {
            this.contacts = contacts;
        }

        @Override
        public int getCount() {
            // For example, null gives 0 and a list of three contacts gives 3.
            return (contacts != null && contacts.size() > 0)? contacts.size():0;
        }

        @Override
        public Object getItem(int position) {
            return (contacts != null && contacts.size() > 0)? contacts.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, and onItemClick looks up the contact by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row and caches its avatar and nickname views in a ViewHolder tag, so
            // recycled rows skip findViewById.
            if(null == convertView) {
                convertView = LayoutInflater.from(GroupDetailActivity.this).
                        inflate(R.layout.item_chat_contact_layout, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.ivAvatar = (ImageView)convertView.findViewById(R.id.contactitem_avatar_iv);
                viewHolder.tvNick = (TextView)convertView.findViewById(R.id.contactitem_nick);
                convertView.setTag(viewHolder);
            } else {
                ViewHolder tag=(ViewHolder) convertView.getTag();
            }

            ViewHolder viewHolder = (ViewHolder)convertView.getTag();
            ContactModel model = contacts.get(position);

            // Gender "0" picks the male avatar, and any other string picks the female one.
            if(model.getField("gender").equals("0"))
                viewHolder.ivAvatar.setImageResource(R.drawable.img_chat_avatar_male);
            else
                viewHolder.ivAvatar.setImageResource(R.drawable.img_chat_avatar_female);

            viewHolder.tvNick.setText(model.getField("name"));

            return convertView;
        }

        class ViewHolder {
            ImageView ivAvatar;
            TextView tvNick;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Switches on the list's id, so only taps in the contact list open a chat.
        switch (parent.getId()) {
            case R.id.contact_lv: {
                // The position indexes mContacts, the list the adapter was built from, so row and
                // contact match.
                ContactModel contact = mContacts.get(position);
                if(null == contact)
                	return;
                Intent intent = new Intent(this,ChatActivity.class);
                intent.putExtra("contactId", contact.getField("id"));
                intent.putExtra("contactName", contact.getField("name"));
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database of the GroupModel created in onCreate.
        mGroupModel.closeDB();
    }

}
