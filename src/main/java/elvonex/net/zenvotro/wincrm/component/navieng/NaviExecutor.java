/*
 * Routes a navigation resource by its function code to a built-in action, or to the caller's
 * listener when no code matches. The built-in actions are a call-or-SMS chooser, the share list, a
 * logout confirmation, an appointment request and the logout screen. The appointment path shows a
 * progress dialog that its protocol callback hides. A failed request or a repeat within 24 hours
 * leads to appointFailDialog, which uses the cached customer service number or fetches one through
 * the callback field. The fetched number reaches createContactServiceDialog through the handler,
 * and mPhonenumber and mProgressDialog are shared across these steps.
 */
package elvonex.net.zenvotro.wincrm.component.navieng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.Calendar;

import net.zenvotro.winbase.mobileinfo.HardwareInfo;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.utils.ThreadUtil;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.contentshare.webcontent.ShareListActivity;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocal307;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol159;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol.SpecialTicketItem;
import elvonex.net.zenvotro.wincrm.frame.membermgr.sign.FC_2240_LogoutActivity;

public class NaviExecutor {

    /**
     * Message.what value that the handler switches on to build the call dialog from a fetched
     * phone number.
     */
    private static final int code_create_daildialog = 1;
    private Activity mOwnerActivity;
    private ResourceObject mResObj;
    /**
     * Receives each resource whose function code execute does not handle; when null, such
     * resources are ignored.
     */
    private NaviEngine.executeListener mExecuteListener;
    private ProgressDialog mProgressDialog;
    /**
     * Customer service number, read from preferences in appointFailDialog or set from the fetch
     * response in callback.
     */
    private String mPhonenumber;
    private WinProtocol159 mWinProtocol159;
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructed this executor; callback posts the fetched number here before the dialog is
     * built.
     */
    private Handler mUpdateHander;

    public NaviExecutor(Activity acvt, ResourceObject resObj, NaviEngine.executeListener listener) {
        mOwnerActivity = acvt;
        mResObj = resObj;
        mExecuteListener = listener;
        mUpdateHander = new updateHander();
    }

    /**
     * Returns silently without a resource. FC_CONTACT, FC_APPOINTMENT and FC_2240 match ignoring
     * case, while FC_9001 and FC_2170 must match exactly.
     */
    public void execute() {
        if (null == mResObj) {
            return;
        }
        String fc = mResObj.getFCCode();
        if ("FC_CONTACT".equalsIgnoreCase(fc)) {
            // The resource data's SAP code serves as the phone number for both the call and the
            // SMS choice.
            final String number = mResObj.getResData().getSapCode();
            // Dialog work is posted to the UI handler so execute can be called from any thread.
            ThreadUtil.getUIHandler().post(new Runnable() {
                public void run() {
                    String titleString = mOwnerActivity.getString(R.string.chat_dail_or_sms)
                            + ": " + number;
                    new AlertDialog.Builder(mOwnerActivity).setTitle(titleString)
                            .setItems(R.array.dail_or_sms, new DialogInterface.OnClickListener() {    
                                public void onClick(DialogInterface dialog, int which) {   
                                    // which is the position in the dail_or_sms array: 0 places a
                                    // call, 1 opens an SMS to the number, and any other position
                                    // does nothing.
                                    if (which == 0) {
                                        Intent phoneIntent = new Intent("android.intent.action.CALL", 
                                                Uri.parse("tel:" + number));
                                        NaviEngine.doJumpForward(mOwnerActivity, phoneIntent);
                                    } else if (which == 1) {
                                        Uri uri = Uri.parse("smsto:" + number);     
                                        Intent itent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
                                        NaviEngine.doJumpForward(mOwnerActivity, itent);
                                    }
                                }       
                            }).create().show();
                }
            });
        } else if ("FC_9001".equals(fc)) {
            Intent intent = new Intent(mOwnerActivity, ShareListActivity.class);
            intent.putExtra("isRequest392", false);
            intent.putExtra("sharetype", "content");
            // The resource description is passed as the text to share.
            intent.putExtra("sharecontent", mResObj.getResData().getDesc());
            NaviEngine.doJumpForward(mOwnerActivity, intent);
        }else if ("FC_2170".equals(fc)) {
        	ThreadUtil.getUIHandler().post(new Runnable() {
                public void run() {
                    final WinCrmDialog mWinCrmDialog = new WinCrmDialog(mOwnerActivity, 2);
                    mWinCrmDialog.setMessage(mOwnerActivity.getResources().getString(R.string.logout_confirm));
                    mWinCrmDialog.setButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logout runs only for a logged-in user, but the dialog is dismissed
                            // either way.
                            if (UserManager.getUserManager(mOwnerActivity).isLogin()) {
                                UserManager.getUserManager(mOwnerActivity).Logout();
                            }
                            mWinCrmDialog.dismiss();
                        }
                    });
                    mWinCrmDialog.show();
                }
            });
        }else if ("FC_APPOINTMENT".equalsIgnoreCase(fc)) {
        	ThreadUtil.getUIHandler().post(new Runnable() {
                public void run() {
                    final WinCrmDialog mWinCrmDialog = new WinCrmDialog(mOwnerActivity, 2);
                    mWinCrmDialog.setMessage(mOwnerActivity.getResources().getString(R.string.appointment));
                    mWinCrmDialog.setButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The code treats a stored value of 0 as no earlier appointment, which
                            // always allows a request.
                            int time =  SharedPreferenceUtils.getIntValue(mOwnerActivity, "appointtime");
                            // Epoch milliseconds are cast to int, keeping the low 32 bits, and the
                            // stored time has the same form. Masking the int difference with
                            // 0xFFFFFFFFL reads it as unsigned: with time 2,000,000,000 and
                            // currentTime -2,000,000,000, the difference wraps to 294,967,296,
                            // which is at least 86,400,000, so a request is sent. A difference of
                            // -1 becomes 4,294,967,295.
                            final int currentTime = (int)Calendar.getInstance().getTime().getTime();
                            // only one appointment is allowed within 24 hours
                            if(time == 0 || ((currentTime- time) & 0xFFFFFFFFL) >= 1000*60*60*24)
                            {
                            	// The request carries the device IMEI, SpecialTicketItem.name and
                            	// the current city code.
                            	String imei = new HardwareInfo(mOwnerActivity).getIMEI();
    							WinProtocal307 winprotocal = new WinProtocal307(mOwnerActivity, imei, SpecialTicketItem.name, WinCRMApp.getCityCode());
    							winprotocal.setCallback(new WinProtocolBase.onResultCallback(){
    								@Override
    								public void onProtocolResult(int action, Response response, String extra) {
    									// The progress dialog is hidden before either branch.
    									// Toasts and dialogs go through runOnUiThread because this
    									// result may arrive off the UI thread.
    									hideProgressDialog();
    									if(response.mError == 0)
    									{
    										// The time is saved only on success, so a failed
    										// request does not start the 24-hour window.
    										SharedPreferenceUtils.setIntValue(mOwnerActivity, "appointtime",currentTime);
    										mOwnerActivity.runOnUiThread(new Runnable(){
    											@Override
    											public void run() {
    												Toast.makeText(mOwnerActivity, mOwnerActivity.getString(R.string.appointmentsuccess), Toast.LENGTH_LONG).show();
    											}
    										});
    										
    									}
    									else{
    										mOwnerActivity.runOnUiThread(new Runnable(){
    											@Override
    											public void run() {
    												Toast.makeText(mOwnerActivity,mOwnerActivity.getString(R.string.network_failure_promote),  Toast.LENGTH_SHORT).show();
    												// On failure the user sees both a short toast and
    												// the fail dialog that leads to customer service.
    												appointFailDialog(mOwnerActivity.getResources().getString(R.string.appointfail));
    											}
    										});
    									}
    								}
    							});
    							// The confirmation closes and progress shows before sending; only
    							// the result callback hides the progress again.
    							mWinCrmDialog.dismiss();
    							showProgressDialog();
    							winprotocal.sendRequest(true);
                            }
                            else
                            {
                            	// Within the window no request is sent, and the fail dialog shows
                            	// the appointmentout24 message instead.
                            	mOwnerActivity.runOnUiThread(new Runnable(){
									@Override
									public void run() {
										appointFailDialog(mOwnerActivity.getResources().getString(R.string.appointmentout24));
									}
                            	});
								mWinCrmDialog.dismiss();
                            }
                        }
                    });
                    mWinCrmDialog.show();
                }
            });
        }else if ("FC_2240".equalsIgnoreCase(fc)) {
        	Intent logoutIntent = new Intent(mOwnerActivity, FC_2240_LogoutActivity.class);
        	NaviEngine.doJumpForward(mOwnerActivity, logoutIntent);
        } else if (mExecuteListener != null) {
            mExecuteListener.execute(mResObj);
        }
    }

	/**
	 * Shows the given message. Its button leads to customer service, using the cached phone number
	 * or fetching one with WinProtocol159 when none is saved.
	 */
	private void appointFailDialog(String message) {
		final WinCrmDialog mWinCrmDialog2 = new WinCrmDialog(mOwnerActivity, 2);
		mWinCrmDialog2.setMessage(message);
		mWinCrmDialog2.setButtonOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// The number is re-read on every click, so a number cached by an earlier fetch is
		    	// reused without a new request.
		    	mPhonenumber = SharedPreferenceUtils.getStringValue(mOwnerActivity,"sun100CustomerServicePhoneNum");
		    	mWinCrmDialog2.dismiss();
		    	if (TextUtils.isEmpty(mPhonenumber)) {
		            // Hidden again in callback.onProtocolResult, whatever the response.
		            showProgressDialog();
		            String imei = new HardwareInfo(mOwnerActivity).getIMEI();
		            mWinProtocol159 = new WinProtocol159(mOwnerActivity, imei, WinCRMApp.getCityCode());
		            mWinProtocol159.setCallback(callback);
		            mWinProtocol159.sendRequest(true);
		        } else {
		        	createContactServiceDialog(mPhonenumber);
		        }
		    }
		});
		mWinCrmDialog2.show();
	}

    /**
     * On success it parses the content as JSON and, only when a "telephone" key exists, caches the
     * number and hands it to the handler. A missing key or a parse error shows nothing further,
     * and a protocol error shows the appointfail toast.
     */
    WinProtocolBase.onResultCallback callback = new WinProtocolBase.onResultCallback() {

        @Override
        public void onProtocolResult(int type, Response response, String extra) {
            hideProgressDialog();
            if (0 == response.mError) {
                String content = response.mContent;
                try {
                    JSONObject json = new JSONObject(content);
                    if (json.has("telephone")) {
                        mPhonenumber = json.getString("telephone");
                        SharedPreferenceUtils.setStringValue(mOwnerActivity, "sun100CustomerServicePhoneNum", mPhonenumber);
                        // The number travels as msg.obj with what set to code_create_daildialog,
                        // which handleMessage turns into the call dialog.
                        Message msg = mUpdateHander.obtainMessage(code_create_daildialog, mPhonenumber);
                        mUpdateHander.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
            	Toast.makeText(mOwnerActivity,mOwnerActivity.getResources().getString(R.string.appointfail),  Toast.LENGTH_SHORT).show();
            }
        }

    };

    @SuppressLint("HandlerLeak")
    private class updateHander extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case code_create_daildialog: {
                    // obj is the String placed by callback; other what values are ignored by the
                    // switch.
                    final String phone = msg.obj.toString();
                    createContactServiceDialog(phone);
                    break;
                }
            }
        }
    }

    /**
     * A null or empty number shows nothing. Cancel closes with no action, while OK sends a CALL
     * intent for the number.
     */
    private void createContactServiceDialog(final String phone) {
        if (!TextUtils.isEmpty(phone)) {
            String titleString = mOwnerActivity.getString(R.string.contact_customer_service)+phone;
            AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerActivity);
            builder.setTitle(titleString);
            builder.setNegativeButton(mOwnerActivity.getString(R.string.cancel), null);
            builder.setPositiveButton(mOwnerActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent phoneIntent = new Intent("android.intent.action.CALL",
                            Uri.parse("tel:" + phone));
                    NaviEngine.doJumpForward(mOwnerActivity, phoneIntent);
                }
            });
            builder.create().show();
        }
    }

    /**
     * A new dialog is created only when none is showing, so repeated calls do not stack. It is
     * indeterminate and cancelable (the last two arguments).
     */
    protected void showProgressDialog() {
        if (mProgressDialog == null || !mProgressDialog.isShowing())
            mProgressDialog = ProgressDialog.show(mOwnerActivity, null, mOwnerActivity.getString(R.string.start_activity_waiting), true, true);
    }

    /**
     * Does nothing when no dialog was ever created or it is already dismissed.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }
}
