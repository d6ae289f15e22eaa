/*
 * Shows one image file full-screen under a title bar and records how long it was viewed. onCreate
 * decodes the file path from the "uri" extra into the touch image view and notes the start time.
 * Each onResume schedules a notice message one second later. onDestroy sends a view event covering
 * creation to destruction, but only when a "contentName" extra was supplied.
 */
package elvonex.net.zenvotro.wincrm.frame.contentmgr.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import net.zenvotro.winbase.msg.MsgCenter;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.stat.event.WinStatEvent;

import elvonex.net.zenvotro.wincrm.MsgID;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.TouchImageView;

public class ImageViewActivity extends WinStatBaseActivity implements TouchImageView.LongPress{

	private String mUri,contentname;
	private TouchImageView mImgControl;
	private Context mContext;
	
	//统计
	private long readStartTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wgt_mmbr_pic_view_layout);
		initTitleBar();
		findView();
        // Read after the views are set up; a null name turns off the view event in onDestroy.
        contentname = getIntent().getStringExtra("contentName");
        
        // 统计
        readStartTime = System.currentTimeMillis();
	}
	
    @Override
	protected void onDestroy() 
	{
    	// 统计
    	if(contentname != null)
    	{
    		long readEndTime = System.currentTimeMillis();
    		WinStatEvent event = new WinStatEvent(
					"FC-4210-ViewFile", 1);
    		event.setEventStartTime(readStartTime);
    		event.setEventEndTime(readEndTime);
    		event.setDescription(contentname);
    		WinStatUtils.AddViewEvent(this, event);
    	}
		super.onDestroy();
	}

    @Override
	protected void onResume() 
	{
		super.onResume();
		mImgControl.setLongPressListener(this);
		// A new Handler on the main looper is made on every resume, so coming back to the activity
		// twice schedules two notices.
		Handler handler = new Handler();
		handler.postDelayed(new LoadImageTask(), 1000);
	}

	private void initTitleBar()
	{
		TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
		titlebarview.setTitle(getString(R.string.member_pic_see));
		View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				NaviEngine.doJumpBack(ImageViewActivity.this);
			}};
		titlebarview.setBackListener(listener);
	}
	
	private void findView()
	{
		mContext = this;
		mImgControl = (TouchImageView) findViewById(R.id.common_imageControlIV);
		mUri = getIntent().getStringExtra("uri");
        // decodeFile returns null when the path can't be decoded, and in that case the drawable
        // holds no bitmap.
        Drawable d = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(mUri));
        mImgControl.setImageDrawable(d);
	}
	
	/**
	 * Posted from onResume with a 1000 ms delay; fires the app-wide notice message with a single
	 * true argument, using the activity as the context.
	 */
	class LoadImageTask implements Runnable{
		public void run(){
			MsgCenter.fire(mContext, MsgID.DIHONET_NOTICE_MSG, new Object[]{true});
		}
	}
		
	@Override
	public void longPress() {
		
	}
}
