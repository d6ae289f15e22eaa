/*
 * Shows a full-screen tip image only once per tag, using a boolean preference that is read as true
 * when it was never stored. The constructor builds the inner popup and image only when that flag
 * is true. showTipWindow shows the popup and writes false, so later instances with the same tag
 * build nothing. A tap on the image dismisses it.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;

public class WinTipsWindow extends PopupWindow {

	private Activity mContext;

	private PopupWindow mPopupWindow;
	
	private ImageView mImgView;
	
	private int mWidth;
	
	private int mHeight;
	
	private boolean mIsFirstShow;
	
	private String mTag;

	public WinTipsWindow(Activity activity,String tag) {
		
		// An unknown tag reads as true, so it counts as a first show.
		mIsFirstShow = SharedPreferenceUtils.getBooleanValue(activity,tag,true);

		// When the flag is false, mPopupWindow and mImgView stay null. dismissTipWindow does not
		// check the flag, so it is only valid after a first show.
		if (mIsFirstShow){
			mContext = activity;
			mTag = tag;
			View view = LayoutInflater.from(mContext).inflate(R.layout.wgt_widget_tips_window_layout,null);
			
			mImgView = (ImageView) view.findViewById(R.id.tip_image);
			mImgView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissTipWindow();
				}
			});
			
			mWidth = AppUtils.getScreenWidth(mContext);
			mHeight = AppUtils.getScreenHeight(mContext);
			mPopupWindow = new PopupWindow(view, mWidth, mHeight);
			
			//set mImgView height and width
			RelativeLayout.LayoutParams imgParam = (android.widget.RelativeLayout.LayoutParams) mImgView.getLayoutParams();
			imgParam.width = mWidth;
			// The image is shorter than the popup by the status bar height, e.g. 1920 less 72
			// gives 1848.
			imgParam.height = mHeight- AppUtils.getStatusBarHeight(mContext);
			mImgView.setLayoutParams(imgParam);
		}
	}

	public void showTipWindow(View view) {
		if (mIsFirstShow){
			mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			
			// The flag is cleared when the tip is shown, not when it is dismissed, so a tip shown
			// once never appears again.
			SharedPreferenceUtils.setBooleanValue(mContext, mTag, false);
		}
	}

	public void dismissTipWindow() {
	   mPopupWindow.dismiss();
	}
	
	public void setTipImage(int ResID){
		if (mIsFirstShow){
		   mImgView.setImageResource(ResID);
		}
	}
}
