/*
 * A reusable dialog with a content area the caller fills and a footer of zero, one or two buttons,
 * whose clicks go to a listener. The constructor inflates the layout, makes the dialog the click
 * handler of all three buttons, stops touches outside from cancelling it and sets its width.
 * setView swaps the content and setBtnNum chooses which footer shows. onClick routes each click by
 * view id to the matching listener method.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;

public class WinEmptyDialog extends Dialog implements View.OnClickListener{
	
	private LinearLayout mMainLayout;

	private View mTwoBtnLayout;
	
	private Button mLeftBtn;
	
	private Button mRightBtn;
	
	private Button mOneBtn;

	private View mBtnTopLine;

	private BtnOnClickListener mListener;
	/**
	 * The context must be an Activity, because it is cast to one when the width is worked out; any
	 * other Context throws ClassCastException.
	 */
	public WinEmptyDialog(Context context,BtnOnClickListener listener) {
		super(context,R.style.win_dialog_style);
		this.setContentView(R.layout.dlg_cmmn_empty_dialog_layout);
		mListener = listener;
		mMainLayout = (LinearLayout) findViewById(R.id.win_dialog_main);
		mTwoBtnLayout = findViewById(R.id.win_dialog_two_btn);
		mBtnTopLine = findViewById(R.id.win_dialog_main_btn_line);
		mLeftBtn = (Button) findViewById(R.id.win_dialog_left_btn);
		mLeftBtn.setOnClickListener(this);
		mRightBtn = (Button) findViewById(R.id.win_dialog_right_btn);
		mRightBtn.setOnClickListener(this);
		mOneBtn = (Button) findViewById(R.id.win_dialog_one_btn);
		mOneBtn.setOnClickListener(this);
		this.setCanceledOnTouchOutside(false);

		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
		// The width is the screen width less 50 raw pixels, not dp, so a 1080-pixel screen gives a
		// 1030-pixel dialog.
		layoutParams.width = AppUtils.getScreenWidth((Activity)context)
				- 50;

		this.getWindow().setAttributes(layoutParams);
	}

	/**
	 * Clearing first leaves the given view as the only child at index 0; a view that already has a
	 * parent makes addView throw.
	 */
	public void setView(View view) {
		//is the first child
		mMainLayout.removeAllViews();
		mMainLayout.addView(view, 0);
	}

	public void removeView(){
		mMainLayout.removeAllViews();
	}

	/**
	 * 1 shows the single button and 2 shows the pair, each with the divider line above. Any other
	 * value, such as 0 or 3, hides all footer parts.
	 */
	public void setBtnNum(int num){
		switch (num){
		case(1):{
			mOneBtn.setVisibility(View.VISIBLE);
			mTwoBtnLayout.setVisibility(View.GONE);
			mBtnTopLine.setVisibility(View.VISIBLE);
			break;
		}

		case(2):{
			mOneBtn.setVisibility(View.GONE);
			mTwoBtnLayout.setVisibility(View.VISIBLE);
			mBtnTopLine.setVisibility(View.VISIBLE);
			break;
		}
		default:{
			mOneBtn.setVisibility(View.GONE);
			mTwoBtnLayout.setVisibility(View.GONE);
			mBtnTopLine.setVisibility(View.GONE);
		}
		}
	}
	
	public void setLeftBtnText(int resid){
		mLeftBtn.setText(resid);
	}

	public void setLeftBtnText(String text){
		mLeftBtn.setText(text);
	}
	

	public void setRightBtnText(String text){
		mRightBtn.setText(text);
	}
	
	public void setRightBtnText(int resid){
		mRightBtn.setText(resid);
	}

	public void setOneBtnText(int resId){
		mOneBtn.setText(resId);
	}

	public void setOneText(String str){
		mOneBtn.setText(str);
	}

	@Override
	public void onClick(View v) {
		// Clicks never dismiss the dialog here; the listener gets the dialog and must dismiss it.
		// With a null listener, clicks do nothing.
		switch (v.getId()){
		case (R.id.win_dialog_left_btn):{
			if (mListener!=null){
				mListener.onLeftBtnClicked(this);
			}
			break;
		}
		case (R.id.win_dialog_right_btn):{
			if (mListener!=null){
				mListener.onRightBtnClicked(this);
			}
			break;
		}
		case(R.id.win_dialog_one_btn):{
			if (mListener!= null){
				mListener.onOneBtnClicked(this);
			}
			break;
		}
		}
		
	}
	
	/**
	 * Each callback is handed the dialog, so one listener can serve several dialogs.
	 */
	public interface BtnOnClickListener{
		void onLeftBtnClicked(WinEmptyDialog dialog);
		void onRightBtnClicked(WinEmptyDialog dialog);
		void onOneBtnClicked(WinEmptyDialog dialog);
	}

}
