/*
 * Small menu activity that gets a contact id and name as extras and offers two actions: reopening
 * ChatActivity with message search enabled, or opening ContactDetails. Each action finishes the
 * menu after starting its target, and a touch not taken by a view closes it.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.chatAct;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.chat.activities.contactAct.ContactDetails;

public class RightTopDialog extends WinStatBaseActivity implements View.OnClickListener{
	private TextView mSearchDialog;
	private TextView mContactDetails;
	private String mName;
	private String mId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_chat_main_top_right_dialog_layout);
		// If either extra is missing, null is passed on unchanged to the next screen.
		mId = getIntent().getStringExtra("contactId");
		mName = getIntent().getStringExtra("contactName");
		mSearchDialog = (TextView) findViewById(R.id.search_msg);
		mSearchDialog.setOnClickListener(this);
		mContactDetails = (TextView) findViewById(R.id.contact_detail);
		mContactDetails.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Called only for touches that no child view consumed, such as taps outside the two
		// options, so those taps dismiss the menu.
		finish();
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//跳转到聊天界面并开启消息查询
		case R.id.search_msg:
		    Intent searchIntent = new Intent(this, ChatActivity.class);
		    searchIntent.putExtra("search_able", true);
		    searchIntent.putExtra("contactId", mId);
		    searchIntent.putExtra("contactName", mName);
		    // If a ChatActivity is already in the task, the activities above it are cleared, so
		    // the chat comes back to the top instead of a second copy being stacked.
		    searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(searchIntent);
		    finish();
			break;
		//联系人详情
		case R.id.contact_detail:
			Intent contactItent = new Intent(this, ContactDetails.class);
            // Only the id is passed; ContactDetails loads the rest from its local store.
            contactItent.putExtra("contactId", mId);
            startActivity(contactItent);
            finish();
			break;

		default:
			break;
		}
	}
	
	

}
