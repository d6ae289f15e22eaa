/*
 * Shows a group's members in a four-column grid and offers mute, pin and quit actions for that
 * group. onCreate reads "group_id" from the intent and the user's nick from WinBaseShared. It then
 * calls refresh, which loads members on a worker thread through GroupDealLogic while a progress
 * dialog shows. Worker threads never touch views; they send REFRESH_* or QUIT_* codes to mHandler,
 * which runs on the UI thread, fills mContacts, rebinds the grid and closes or keeps the dialog.
 * The mute and pin buttons only write the group id into WinBaseShared keys.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.groupAct;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.chat.helper.DialogUtils;
import elvonex.net.zenvotro.wincrm.frame.chat.model.ContactModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.GroupDealLogic;

/**
 * 群成员list
 */
public class GroupMembersListActivity extends WinStatBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private String selfNick;
    private String groupId;
    private String groupName;

    /**
     * Backing list read directly by MemberSelectAdapter. It is null until the first successful
     * refresh, which creates it; later refreshes clear and refill the same list.
     */
    private List<ContactModel> mContacts;

    private TextView mTitleTV;
    private Button mBackIBNNew;
    private Button mFunctionIBNNew;

    private MemberSelectAdapter mAdapter;
    private GridView mMembersGV;
    private Button mShutdownBN;
    private Button mTopBN;
    private Button mQuitGroupBN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The intent key here is "group_id", not the "groupId" that GroupDetailActivity reads.
        groupId = getIntent().getStringExtra("group_id");
        selfNick = WinBaseShared.getShared(this, "nick");
        // The worker starts before setContentView, but its result is handled by mHandler on the UI
        // thread. The main queue cannot run that message until onCreate has returned, so the
        // layout exists by then.
        refresh();

        this.setContentView(R.layout.acvt_chat_list_group_layout);
        // First bind happens with mContacts still null, so the grid starts with zero cells.
        // REFRESH_SUC calls findView again once members are loaded.
        findView();
    }

    private void findView() {
        mMembersGV = (GridView)findViewById(R.id.member_list_gv);
        // The light gray background shows through the 1-pixel spacing as lines between cells.
        mMembersGV.setBackgroundColor(Color.rgb(214, 211, 214));
        mMembersGV.setHorizontalSpacing(1);
        mMembersGV.setVerticalSpacing(1);
        mMembersGV.setPadding(20,10,20,10);
        mMembersGV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT));
        mMembersGV.setGravity(Gravity.CENTER);
        mMembersGV.setNumColumns(4);
        mAdapter = new MemberSelectAdapter();
        mMembersGV.setAdapter(mAdapter);
        mMembersGV.setOnItemClickListener(this);

        mTitleTV = (TextView)findViewById(R.id.title);
        mTitleTV.setText(R.string.chat_room);

        mShutdownBN = (Button)findViewById(R.id.shutdown_info_bn);
        mShutdownBN.setOnClickListener(this);

        mTopBN = (Button)findViewById(R.id.top_info_bn);
        mTopBN.setOnClickListener(this);

        mBackIBNNew = (Button)findViewById(R.id.back);
        // Clears the back button's label.
        mBackIBNNew.setText("");
        mBackIBNNew.setOnClickListener(this);

        mFunctionIBNNew = (Button)findViewById(R.id.rightbtn);
        mFunctionIBNNew.setOnClickListener(this);

        mQuitGroupBN = (Button)findViewById(R.id.quit_group);
        mQuitGroupBN.setOnClickListener(this);
    }

    /**
     * Has no list of its own; it reads the activity's mContacts on every call. Refilling that list
     * in place and calling notifyDataSetChanged therefore updates it.
     */
    private class MemberSelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
    		// A null list gives 0 cells, so the first bind in onCreate shows an empty grid.
    		return mContacts != null? mContacts.size():0;
        }

        @Override
        public Object getItem(int position) {
        	return (mContacts != null && mContacts.size() > 0)?mContacts.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            // All cells report id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// No ViewHolder is used here; each call looks up the nick and head views again, even
        	// on recycled cells.
        	ContactModel model = mContacts.get(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(GroupMembersListActivity.this).
                        inflate(R.layout.item_chat_list_head_layout, null);

            }

                TextView nameTV = (TextView) convertView.findViewById(R.id.nick_tv);
                ImageView headImgIV = (ImageView) convertView.findViewById(R.id.head_iv);
                try {
                    // A non-empty "largeheadurl" is loaded through Universal Image Loader's
                    // singleton. An empty URL, or any exception while loading, falls back to the
                    // default avatar.
                    if(!TextUtils.isEmpty(model.getField("largeheadurl"))) {
                        ImageLoader.getInstance().displayImage(model.getField("largeheadurl"), headImgIV);
                    } else {
                        headImgIV.setImageResource(R.drawable.img_mmbr_avatar_user);
                    }
                } catch (Exception e) {
                    headImgIV.setImageResource(R.drawable.img_mmbr_avatar_user);
                }
                String name = model.getField("name");
                nameTV.setText(name);
            return convertView;
        }
    }

    /**
     * Shows a progress dialog, then runs getGroupDetails off the UI thread so the network or
     * database work cannot block it.
     */
    private void refresh(){
    	 DialogUtils.showProgressDialog(this, this.getString(R.string.chat_loading_group_info));
         new Thread(new Runnable() {

             @Override
             public void run() {
                 // Gives the worker thread its own looper. Looper.loop() does not return until
                 // that looper is quit, so a quit is queued after the result is posted.
                 Looper.prepare();
                 GroupDealLogic groupDetails = new GroupDealLogic(GroupMembersListActivity.this);
                 // getGroupDetails fills a separate list, which the UI thread copies into mContacts.
                 // The adapter reads mContacts directly, so that list is kept rather than replaced.
                 final List<ContactModel> loaded = new ArrayList<ContactModel>();
                 
                 boolean isSuc = groupDetails.getGroupDetails(selfNick, groupId, groupName, loaded);
                 if(isSuc) {
                     // The message carries the loaded list as obj, and the handler copies its
                     // entries into mContacts.
                     mHandler.obtainMessage(REFRESH_SUC, loaded).sendToTarget();
                 } else {
                     mHandler.sendEmptyMessage(REFRESH_FAIL);
                 }
                 // This Handler belongs to the worker looper prepared above, not to mHandler, so
                 // the quit it posts runs inside that thread's own loop.
                 new Handler().post(new Runnable() {
                     @Override
                     public void run() {
                         Looper.myLooper().quit();
                     }
                 });
                 Looper.loop();
             }
         }).start();
    }
    
    /**
     * Message codes for mHandler. They only need to be distinct within its switch.
     */
    private static final int REFRESH_SUC = 81;
    private static final int REFRESH_FAIL = 82;
    private static final int QUIT_SUC = 61;
    private static final int QUIT_FAIL = 62;

    /**
     * Created as a field initializer, so it binds to the looper of the thread constructing the
     * activity. That is the UI thread, so handleMessage may touch views.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REFRESH_FAIL:
                Toast.makeText(GroupMembersListActivity.this,R.string.chat_refresh_fail,Toast.LENGTH_SHORT).show();
                DialogUtils.closeProgressDialog();
                break;
            case REFRESH_SUC:
                // On the first success the list is created. For example, with five loaded members,
                // clear then addAll leaves five entries and the grid shows five cells.
                if(null == mContacts) {
                    mContacts = new ArrayList<ContactModel>();
                }
                mContacts.clear();
                mContacts.addAll((List<ContactModel>) msg.obj);
                // Each success looks the widgets up again and installs a new adapter over the same
                // mContacts.
                findView();
                mAdapter.notifyDataSetChanged();
                DialogUtils.closeProgressDialog();
                break;
            case QUIT_SUC:
                Toast.makeText(GroupMembersListActivity.this,R.string.chat_quit_succ,Toast.LENGTH_SHORT).show();
                // A successful quit closes this screen after the toast.
                finish();
                break;
            case QUIT_FAIL:
                Toast.makeText(GroupMembersListActivity.this,R.string.chat_quit_fail,Toast.LENGTH_SHORT).show();
                DialogUtils.closeProgressDialog();
                break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shutdown_info_bn: {
                v.setBackgroundResource(R.drawable.bg_chat_selected);
                // Appends the group id to a comma-separated list. For example, stored "g1" and id
                // "g2" give "g1,g2", and an empty store gives "g2". Every tap appends again, so
                // repeated taps repeat the id.
                String shutdownIds = WinBaseShared.getShared(this, "member_shutdown_ids");
                if(TextUtils.isEmpty(shutdownIds)) {
                    shutdownIds = groupId;
                } else {
                    shutdownIds += ","+groupId;
                }
                WinBaseShared.setShared(this, "member_shutdown_ids", shutdownIds);
            }
            break;

            case R.id.top_info_bn: {
                v.setBackgroundResource(R.drawable.bg_chat_selected);
                // Overwrites the key, so only one pinned group id is kept.
                WinBaseShared.setShared(this, "member_top_id", groupId);
            }
            break;

            case R.id.back:
            case R.id.send_msg_bn:
                finish();
                break;

            case R.id.quit_group: {
            	// Uses the same dialog text and worker-looper pattern as refresh.
            	DialogUtils.showProgressDialog(this, this.getString(R.string.chat_loading_group_info));
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Looper.prepare();
                        GroupDealLogic groupQuit = new GroupDealLogic(GroupMembersListActivity.this);
                        // Reads the nick from WinBaseShared again instead of using selfNick.
                        boolean isSuc = groupQuit.quitGroup(WinBaseShared.getShared(GroupMembersListActivity.this, "nick"), groupId);
                        if(isSuc) {
                        	mHandler.sendEmptyMessage(QUIT_SUC);
                        }else{
                            mHandler.sendEmptyMessage(QUIT_FAIL);
                        }
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                Looper.myLooper().quit();
                            }
                        });
                        Looper.loop();
                    }
                }).start();
            }
            break;
        }
    }
}
