/*
 * Shows one notice, chosen by the id in the intent, and lets the user open a chat with the
 * notice's replier. The stored notice is shown at once if isAll reports it complete. Otherwise
 * NoticeDetailsTask fetches it, and NoticeDetailCallback shows it after modifyContent succeeds.
 * The right header button is visible only for a complete notice. It starts ChatActivity only when
 * the replier is not the current account and exists as a stored contact.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.noticeAct;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.chat.activities.chatAct.ChatActivity;
import elvonex.net.zenvotro.wincrm.frame.chat.helper.CommonUtils;
import elvonex.net.zenvotro.wincrm.frame.chat.model.ContactModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.NoticeModel;
import elvonex.net.zenvotro.wincrm.frame.chat.pack.NoticePack;
import elvonex.net.zenvotro.wincrm.frame.chat.task.IHttpRqsCallback;
import elvonex.net.zenvotro.wincrm.frame.chat.task.NoticeDetailsTask;

public class NoticeDetailsActivity extends WinStatBaseActivity implements OnClickListener {
    private Button mbackBN;
    private Button mFunctionIBN;
    private TextView mNoticeTitleTV;
    private TextView mNoticeTimeTV;
    private TextView mNoticeContentTV;
    private ImageView mNoticePicIV;
    private NoticeDetailsTask mTask;
    private String noticeId;
    private NoticeModel mNotice;
    private ContactModel mContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_chat_notice_info_layout);
        // Without a noticeId nothing is looked up and no button gets a listener.
        noticeId = getIntent().getStringExtra("noticeId");
        if (noticeId != null) {
            mNotice = new NoticeModel(this);
            // The fresh model serves only to look up the stored notice; the result replaces it.
            mNotice = mNotice.getNotice(noticeId);
            if (mNotice.isAll()) {
                findView();
            } else {
                // Builds the detail request with the notice id as its parameter;
                // NoticeDetailCallback runs when the task finishes.
                NoticePack pack = new NoticePack(2);
                mTask = new NoticeDetailsTask(this, mNotice, new NoticeDetailCallback(), pack,
                        getString(R.string.tag_loading));
                mTask.setRqsParams(noticeId);
                mTask.execute();
            }
            // The back button is wired in both branches, so the screen can be left while details
            // are still loading.
            mbackBN = (Button) findViewById(R.id.back);
            mbackBN.setOnClickListener(this);
        }
    }

    /**
     * Fills the header and notice fields from mNotice. The right button starts hidden and is shown
     * only for a complete notice, though its listener is set either way.
     */
    private void findView() {
        mFunctionIBN = (Button) findViewById(R.id.rightbtn);
        mFunctionIBN.setVisibility(View.GONE);
        if (mNotice.isAll()) {
            mFunctionIBN.setVisibility(View.VISIBLE);
        }
        mFunctionIBN.setBackgroundResource(R.drawable.ic_chat_mm_title_contact_nor);
        mFunctionIBN.setOnClickListener(this);
        mNoticePicIV = (ImageView) findViewById(R.id.notice_iv);
        mNoticePicIV.setImageResource(R.drawable.ic_chat_notice);
        mNoticeTitleTV = (TextView) findViewById(R.id.notice_title);
        mNoticeTitleTV.setText(mNotice.getField("title"));
        mNoticeTimeTV = (TextView) findViewById(R.id.notice_time);
        String time = CommonUtils.getTime(mNotice.getField("time"));
        mNoticeTimeTV.setText(time);
        mNoticeContentTV = (TextView) findViewById(R.id.notice_content);
        mNoticeContentTV.setText(mNotice.getField("content"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rightbtn:
                try {
                    String contactId = mNotice.getField("replierid");
                    // Re-reads the stored notice by id once if it lacks a replier id.
                    if (contactId == null) {
                        mNotice = mNotice.getNotice(mNotice.getField("id"));
                        contactId = mNotice.getField("replierid");
                    }
                    // The replier id is still missing after the re-read, so no chat can be
                    // started.
                    if (contactId == null) {
                        Toast.makeText(this, R.string.chat_notice_detail_fail, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                    AccountHelper account = AccountHelper.getInstance(this);
                    String name = account.getUserName();
                    String cellPhone = account.getCellNumber();
                    // A replier matching the account's user name or cell number is the current
                    // user, so no chat is opened.
                    if (contactId.equals(name) || contactId.equals(cellPhone)) {
                        Toast.makeText(this, R.string.chat_self_notice, Toast.LENGTH_LONG).show();
                    } else {
                        mContact = new ContactModel(this);
                        // Only a replier found among the stored contacts opens a chat; otherwise
                        // the user is asked to refresh contacts.
                        mContact = mContact.queryContactD(contactId);
                        if (mContact != null) {
                            String contactName = mContact.getField("name");
                            Intent i = new Intent();
                            i.putExtra("contactId", contactId);
                            i.putExtra("contactName", contactName);
                            i.setClass(this, ChatActivity.class);
                            startActivity(i);
                        } else {
                            Toast.makeText(this, R.string.chat_refresh_contacts, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } catch (Exception e) {
                    // Any exception raised in this branch, including from the stored lookups, is
                    // reported with the network error toast.
                    Toast.makeText(this, R.string.chat_net_error, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    class NoticeDetailCallback implements IHttpRqsCallback {

        @Override
        public void handleSuccess(String msg) {
            if (msg != null) {
                Log.e("NoticeDetails", msg);
                // modifyContent decides whether the fetched detail is shown; on false a failure
                // toast appears and the fields stay empty. A null response does nothing.
                boolean flag = mNotice.modifyContent();
                if (flag) {
                    findView();
                } else {
                    Toast.makeText(NoticeDetailsActivity.this, R.string.chat_notice_detail_fail,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void handleFail(Exception ex) {

        }

        @Override
        public void handleCancel() {

        }
    }
}
