/*
 * Contact detail screen. It looks up the contact by the contactId extra in ContactModel's local
 * store and either draws the stored fields at once or, if the record is not marked saved, fetches
 * them with ContactDetailTask. On success the callback puts back the department and large head
 * values read at start, saves every field except id through modify, and redraws. The chat, back
 * and refresh buttons, and a tap on the telephone number (call or SMS), are handled in onClick,
 * and the model's database is closed in onDestroy.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.contactAct;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.chat.activities.chatAct.ChatActivity;
import elvonex.net.zenvotro.wincrm.frame.chat.helper.CommonUtils;
import elvonex.net.zenvotro.wincrm.frame.chat.model.ContactModel;
import elvonex.net.zenvotro.wincrm.frame.chat.pack.ContactPack;
import elvonex.net.zenvotro.wincrm.frame.chat.task.ContactDetailTask;
import elvonex.net.zenvotro.wincrm.frame.chat.task.IHttpRqsCallback;

public class ContactDetails extends WinStatBaseActivity implements View.OnClickListener {
    
    private TextView mPageTitle;
    
    private TextView mContactNameTV;
    private TextView mContactBirthdayTV;
    private TextView mContactJobTV;
    private TextView mContactMailTV;
    private TextView mContactPhoneNumTV;
    private TextView mContactTelephoneTV;
    private TextView mContactFaxTV;
    private ImageView mContactHeadIV;
    
    private Button mChatBN;
    private Button mBackBN;
    //手动刷新加载联系人详情
    private Button refreshIBN;
    
    /**
     * Request parameters for the detail fetch; holds only the contact id.
     */
    private Map<String, String> rqsParams;
    
    /**
     * Telephone number read in findView and used by the call and SMS actions of the dialog.
     */
    private String teleStr;
    
    private ContactDetailTask mTask;
    
    private ContactModel mContact;
    
    /**
     * Id from the launching intent; it is used both for the local lookup and as the request's id
     * parameter.
     */
    private String contactId;
    //额外保存的部门ID，详情保存时写回
    private String mDepartmentId;
    //同上
    private String mDepartmentName;
    //额外保存的大头像地址
    private String mHeadUrl;
    
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_chat_contact_info_layout);
        
        mContact = new ContactModel(this);
        contactId = getIntent().getStringExtra("contactId");
        // The query result replaces the blank model and may be null. In that case no fields are
        // drawn, and the chat and refresh buttons do nothing because they check for null.
        mContact = mContact.query(contactId);
        //保存传递来的部门参数
        if (mContact != null) {
            // Read before any fetch, so the callback can write these values back and they are the
            // ones saved, whatever the task puts into mContact.
            mDepartmentId = mContact.getField("departmentId");
            mDepartmentName = mContact.getField("departmentName");
            mHeadUrl = mContact.getField("largeheadurl");
        }
        
        mPageTitle = (TextView) findViewById(R.id.title);
        mPageTitle.setText(R.string.contact_detail);
        
        mChatBN = (Button) findViewById(R.id.chat_btn);
        mChatBN.setOnClickListener(this);
        
        mBackBN = (Button) findViewById(R.id.back);
        mBackBN.setOnClickListener(this);
        
        refreshIBN = (Button) findViewById(R.id.rightbtn);
        refreshIBN.setOnClickListener(this);
        
        if (mContact != null) {
            // A record already marked saved is drawn from the store with no network call;
            // otherwise details are requested and drawn in the callback.
            if (mContact.isSave()) {
                findView();
            } else {
                refreshDetails();
            }
        }
        
    }
    //初始化请求联系人详情HTTP请求
    private void refreshDetails(){
        // Each refresh builds a new pack, parameter map and task. The task gets mContact and the
        // callback, shows the loading text, and reports back through ContactDetailsCallback.
        ContactPack pack = new ContactPack(ContactPack.PackTag._all);
        rqsParams = new HashMap<String, String>();
        rqsParams.put("id", contactId);
        
        mTask = new ContactDetailTask(ContactDetails.this, mContact, new ContactDetailsCallback()
            , pack, getResources().getString(R.string.tag_loading));
        mTask.setRqsParams(rqsParams);
        mTask.execute();
    }
    //初始化详情界面
    private void findView() {
        // Runs after the first load and again after every successful refresh; each run looks the
        // views up again and overwrites their text.
        mContactNameTV = (TextView)findViewById(R.id.contact_name);
        String name = mContact.getField("name");
        mContactNameTV.setText(name);
        
        mContactJobTV = (TextView)findViewById(R.id.contact_job);
        mContactJobTV.setText(mContact.getField("job"));
        
        mContactMailTV = (TextView)findViewById(R.id.contact_email);
        mContactMailTV.setText(mContact.getField("email"));
        
        mContactPhoneNumTV = (TextView)findViewById(R.id.contact_phone_num);
        mContactPhoneNumTV.setText(mContact.getField("phone"));
        
        mContactTelephoneTV = (TextView)findViewById(R.id.contact_telephone);
        teleStr = mContact.getField("telephone");
        // The number is underlined and made clickable only when it is not empty; otherwise tapping
        // it does nothing and the dial or SMS dialog cannot open.
        if (!CommonUtils.isStrEmpty(teleStr)) {
            mContactTelephoneTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
            mContactTelephoneTV.setText(mContact.getField("telephone"));
            mContactTelephoneTV.setClickable(true);
            mContactTelephoneTV.setOnClickListener(this);
        }

        mContactFaxTV = (TextView)findViewById(R.id.contact_fax);
        mContactFaxTV.setText(mContact.getField("fax"));
        
        mContactBirthdayTV = (TextView)findViewById(R.id.contact_birthday);
        mContactBirthdayTV.setText(mContact.getField("birthday"));
        
        mContactHeadIV = (ImageView)findViewById(R.id.contact_head);
        
        //设置图片部分
        if (mContact != null) {
            // A non-empty large head URL is loaded by ImageLoader; otherwise a local drawable is
            // chosen from gender.
            if (!CommonUtils.isStrEmpty(mContact.getField("largeheadurl"))) {
                ImageLoader.getInstance().displayImage(
                        mContact.getField("largeheadurl"),
                        mContactHeadIV);
            } else {
                // The default image is replaced at once: gender "0" gives the male avatar, and any
                // other value gives the female one.
                mContactHeadIV.setImageResource(R.drawable.img_chat_avatar_default);
                if (mContact.getField("gender").equals("0")) {
                    mContactHeadIV.setImageResource(R.drawable.img_chat_avatar_male);
                } else{
                    mContactHeadIV.setImageResource(R.drawable.img_chat_avatar_female);
                }
            }
        }
    }
    
    /**
     * Receives the result of ContactDetailTask; a null message means no details came back.
     */
    class ContactDetailsCallback implements IHttpRqsCallback {

        @Override
        public void handleSuccess(String msg) {
            if (msg != null) {
                Log.e("contactDetail", msg);
                //手动赋值部门信息和头像后再保存
                mContact.setField("departmentId", mDepartmentId);
                mContact.setField("departmentName", mDepartmentName);
                mContact.setField("largeheadurl", mHeadUrl);
                
                //保存联系人详情数据到数据库，不保存id
                Set<String> keys = mContact.getAllFields();
                Map<String,String> params = new HashMap<String,String>();
                
                for (String key : keys) {
                    params.put(key, mContact.getField(key));
                }
                params.remove("id");
                mContact.modify(params);
                
                // Redraws with the refreshed model.
                findView();
            } else {
                Toast.makeText(ContactDetails.this, R.string.chat_contacts_get_fail, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void handleFail(Exception e) {
        }

        @Override
        public void handleCancel() {
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.contact_telephone:
            // Offers two items from R.array.dail_or_sms: item 0 starts a direct call with a tel:
            // URI, which needs the CALL_PHONE permission, and item 1 opens an SMS composer to the
            // same number.
            new AlertDialog.Builder(this)
                   .setTitle(R.string.chat_dail_or_sms)
                   .setItems(R.array.dail_or_sms, 
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + teleStr));
                                        startActivity(phoneIntent);
                                    } else if (which == 1){
                                        Uri uri = Uri.parse("smsto:" + teleStr);
                                        Intent itent = new Intent(Intent.ACTION_SENDTO, uri);
                                        startActivity(itent);
                                    }
                                }
                            })
                   .create().show();
            break;
        //跳转到和联系人单聊
        case R.id.chat_btn:
            if (mContact == null) {
                break;
            }
            Intent chatIntent = new Intent(this, ChatActivity.class);
            // Uses the id and name stored in the model, not the contactId extra.
            chatIntent.putExtra("contactId", mContact.getField("id"));
            chatIntent.putExtra("contactName", mContact.getField("name"));
            startActivity(chatIntent);
            // Finishing here means going back from the chat skips this screen.
            finish();
            break;
        case R.id.back:
            finish();
            break;
        case R.id.rightbtn:
            if (mContact != null) {
                refreshDetails();
            }
            break;
        default:
            break;
        }
    }
    @Override
        protected void onDestroy() {
            super.onDestroy();
            // Null when the lookup found nothing, so there is nothing to close then.
            if (mContact != null) {
                mContact.closeDB();
            }
        }
}
