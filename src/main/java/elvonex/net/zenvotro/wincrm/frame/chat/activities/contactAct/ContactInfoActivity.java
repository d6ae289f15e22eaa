/*
 * Group member info screen. It loads the member named by the MEMBER_ID extra; if none is found it
 * shows a notice and closes, otherwise it shows the member's avatar and name. Its buttons record
 * the member in shared preferences, either appended to the muted list or set as the single top
 * member, or close the screen.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.contactAct;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.chat.Constants;
import elvonex.net.zenvotro.wincrm.frame.chat.model.ContactModel;

public class ContactInfoActivity extends WinStatBaseActivity implements View.OnClickListener {
	
	private ImageView mHeadIV;
	private TextView mNickTV;
	
	private TextView mTitleTV;
	private Button mSendMsgBN;
	private Button mTopBN;
	private Button mShutdownBN;
	private Button mBackBNNew;
	private String memberId;
	private ContactModel mContact;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acvt_chat_info_bizer_layout);
		memberId = getIntent().getStringExtra(Constants.MEMBER_ID);
		
		mContact = new ContactModel(this);
        mContact = mContact.query(memberId);
        //已经退出群
        if (mContact == null) {
            Toast.makeText(this, R.string.chat_user_quited, Toast.LENGTH_SHORT).show();
            // finish does not end onCreate, so the else branch is what keeps view setup from
            // running on a null contact.
            finish();
        } else {
            mHeadIV = (ImageView) findViewById(R.id.head_iv);
            if (!TextUtils.isEmpty(mContact.getField("largeheadurl"))) {
                ImageLoader.getInstance().displayImage(mContact.getField("largeheadurl"), mHeadIV);
            } else {
                // With no large head URL, the male avatar is used whatever the gender.
                mHeadIV.setImageResource(R.drawable.img_chat_avatar_male);
            }
            
            
            mNickTV = (TextView) findViewById(R.id.nick_tv_tag);
            mNickTV.setText(mContact.getField("name"));
            
            mTitleTV = (TextView) findViewById(R.id.title);
            mTitleTV.setText(R.string.chat_user_info);
            
            mShutdownBN = (Button) findViewById(R.id.shutdown_info_bn);
            mShutdownBN.setOnClickListener(this);
            
            mTopBN = (Button) findViewById(R.id.top_info_bn);
            mTopBN.setOnClickListener(this);
            
            mBackBNNew = (Button) findViewById(R.id.back);
            // Clears any text on the back button so only its background shows.
            mBackBNNew.setText("");
            mBackBNNew.setOnClickListener(this);
            
            mSendMsgBN = (Button) findViewById(R.id.send_msg_bn);
            mSendMsgBN.setOnClickListener(this);
        }
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//屏蔽
		case R.id.shutdown_info_bn:
		    // Marks the button as selected; nothing in this screen resets it.
		    v.setBackgroundResource(R.drawable.bg_chat_selected);
		    String newIds = null;
		    // Builds a comma-joined id list: with none stored, member 7 gives "7"; with "3"
		    // stored, it gives "3,7". The id is appended even if it is already present, so
		    // pressing twice gives "3,7,7".
		    String oldshutdownIds = WinBaseShared.getShared(this, Constants.MEMBER_SHUTDOWN_IDS);
		    if (TextUtils.isEmpty(oldshutdownIds)) {
                newIds = memberId;
            } else {
                newIds = oldshutdownIds + "," + memberId;
            }
			WinBaseShared.setShared(this, Constants.MEMBER_SHUTDOWN_IDS, newIds);
			break;
		//置顶
		case R.id.top_info_bn:
			v.setBackgroundResource(R.drawable.bg_chat_selected);
			// Stores only this member's id, replacing any earlier top member.
			WinBaseShared.setShared(this, Constants.MEMBER_TOP_ID, memberId);
			break;
		//退出此窗
		case R.id.send_msg_bn:
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

}
