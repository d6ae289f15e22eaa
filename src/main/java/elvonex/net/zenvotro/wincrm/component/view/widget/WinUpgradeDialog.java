/*
 * A confirm dialog that offers to open a downloaded app package. The three-argument constructor
 * chains to the one-argument one, which inflates the layout and finds the views. It then stores
 * the message and path and calls initDialog to fill the text and wire the buttons. Upgrade opens
 * the file through an intent and then dismisses; cancel only dismisses.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.zenvotro.winbase.file.FileHelper;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;

public class WinUpgradeDialog extends Dialog {

	private Button mUpgrade;
	private Button mCancel;
	private TextView mUpgradMessageTV;
	private String mUpgradMessage;
	private Activity mActivity;
	/**
	 * The fields must be set before initDialog, which reads them. The context must be an Activity,
	 * since it is cast.
	 */
	public WinUpgradeDialog(Context context, String upgrademessage, String path) {
		this(context);
		mUpgradMessage = upgrademessage;
		mNewAppPath = path;
		mActivity = (Activity)context;
		initDialog();
	}
	
	/**
	 * Used alone, this constructor sets no message and leaves both buttons without listeners.
	 */
	public WinUpgradeDialog(Context context) {
		super(context,R.style.dialog);
		this.setContentView(R.layout.dlg_cmmn_upgrade_dialog_layout);
		mUpgrade = (Button)findViewById(R.id.upgrade_dialog_btn_ok);
		mCancel = (Button)findViewById(R.id.upgrade_dialog_btn_cancel);
		mUpgradMessageTV = (TextView)findViewById(R.id.upgrade_dialog_tv_message);
		
	}
	
	private void initDialog(){
		// A null or empty message falls back to the string resource.
		if(!TextUtils.isEmpty(mUpgradMessage)){
			mUpgradMessageTV.setText(mUpgradMessage);
		}else{
			mUpgradMessageTV.setText(R.string.download_app_ticker);
		}
		this.setCanceledOnTouchOutside(false);
		mUpgrade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				installApp();
				dismiss();
			}
		});
		
		mCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}
	
	private String mNewAppPath;
	
	private void installApp(){
		// With an empty path, nothing is launched, but the click handler still dismisses the
		// dialog.
		if(!TextUtils.isEmpty(mNewAppPath)){
			Intent it = FileHelper.getOpenIntent(mActivity, mNewAppPath);
			NaviEngine.doJumpForward(mActivity,it);
		}
	}
	
	
	
}
