/*
 * Shows an AlertDialog containing one text field inflated from a layout. It reports the entered
 * text or a cancel to a DlgCallBackListener. The constructor stores the activity, title, initial
 * text and listener; showDlg builds and shows a new dialog each time it is called.
 */
package elvonex.net.zenvotro.wincrm.frame.beaconmgr.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import elvonex.net.zenvotro.wincrm.R;

public class EditTextDialog {
	Activity mActivity;
	LayoutInflater mLayoutInflater;
	String mTitleText;
	/**
	 * Stored but not written into the EditText by showDlg, so the field starts with the layout's
	 * own content.
	 */
	String mSrcContent;
	DlgCallBackListener mDlgCallBackListener;
	public interface DlgCallBackListener {
		public void onPositionClick(String content);
		public void onNegativeClick();
	}
	public EditTextDialog(Activity activity, String title, String srcContent, DlgCallBackListener listener) {
		mActivity = activity;
		mLayoutInflater = mActivity.getLayoutInflater();
		mTitleText = title;
		mSrcContent = srcContent;
		mDlgCallBackListener = listener;
	}
	
	public void showDlg() {
		// Inflated with no parent, so a new view is created for each dialog; the confirm handler
		// reads from this same view.
		final View view = mLayoutInflater.inflate(R.layout.dlg_ibeacon_mgr_edit_single_text_layout, null);
		
		new AlertDialog.Builder(mActivity).setTitle(mTitleText).setView(view)
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// With no listener, both buttons just dismiss the dialog and the text is never
				// read.
				if(mDlgCallBackListener != null){
					EditText nameEditText = (EditText)view.findViewById(R.id.dlg_ibeacon_mgr_edit_dlg_info);
					String result = nameEditText.getText().toString(); 
					mDlgCallBackListener.onPositionClick(result);
				}
			}
			
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if(mDlgCallBackListener != null){
					mDlgCallBackListener.onNegativeClick();
				}
			}
		}).show();
	}
}
