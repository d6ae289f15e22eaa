/*
 * Plays the video file given in the "uri" extra, with a media controller, and keeps one playback
 * position in shared preferences under a single key that every video shares. A progress dialog
 * stays up until the player prepares or fails. The title bar's back button saves the position,
 * onResume seeks to it and starts, and completion resets it to zero. Time on screen is reported on
 * destroy when a content name was given.
 */
package elvonex.net.zenvotro.wincrm.frame.contentmgr.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import net.zenvotro.winbase.msg.MsgCenter;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.stat.event.WinStatEvent;

import elvonex.net.zenvotro.wincrm.MsgID;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;

public class VideoPlayerManagerActivity extends WinStatBaseActivity
{
	private String mUri;
	private Context mContext;
	private static final String KEY = "progress";
	private VideoView mVideoView;
	private Dialog mDialog;
	private int mProgrss = 0;
	private boolean mFinish = false;
	private String mContentName;
	
	//统计
	private long readStartTime = 0;
	
	@Override
	public void onCreate(Bundle icicle) 
	{
		// Called before super.onCreate and setContentView because window features must be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);
		setContentView(R.layout.acvt_mmbr_video_view_layout);
		
		//统计
		readStartTime = System.currentTimeMillis();
		
		this.mContext = this;
		mUri = getIntent().getStringExtra("uri");
		mContentName = getIntent().getStringExtra("contentName");
		// This dialog stays up until onPrepared or onError dismisses it.
		mDialog = ProgressDialog.show(mContext, getString(R.string.member_video_play),
                getString(R.string.download_item_loading_msg));
		mVideoView = (VideoView)findViewById(R.id.video_view);
		mVideoView.setVideoPath(mUri);
		MediaController mediaController = new MediaController(this);
		mVideoView.setMediaController(mediaController);
		mVideoView.requestFocus();
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) 
			{
				// 0x000000 has a zero alpha byte, so this makes the view's background transparent
				// once frames are ready.
				mVideoView.setBackgroundColor(0x000000);
				mDialog.dismiss();
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	           public void onCompletion(MediaPlayer mp) 
	           {  
	        	   // The reset runs for a null path or any non-blank path; only a blank path skips
	        	   // it.
	        	   if (mUri == null || !mUri.trim().equals("")) 
	        	   {
		        		MsgCenter.fire(VideoPlayerManagerActivity.this.mContext, MsgID.DIHONET_NOTICE_MSG, new Object[]{true});
		        		// Zeroing the stored position and setting mFinish makes the next visit
		        		// start from the beginning, and it stops the back button from saving the
		        		// end position.
		        		SharedPreferenceUtils.setIntValue(mContext, KEY, 0);
		        		mFinish = true;
	        	   }  
	           }  
       });
		mediaController.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				return true;
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				mDialog.dismiss();
				return false;
			}
		});
		initTitleBar();
	}
	
	@Override
	protected void onDestroy() 
	{
		// 统计
		if(mContentName != null)
		{
			long readEndTime = System.currentTimeMillis();
			WinStatEvent event = new WinStatEvent(
					"FC-4210-ViewFile", 1);
			event.setEventStartTime(readStartTime);
			event.setEventEndTime(readEndTime);
			event.setDescription(mContentName);
			WinStatUtils.AddViewEvent(this, event);
		}

		// Dismissed here as well because the activity can close while preparation is still
		// pending.
		if (mDialog != null && mDialog.isShowing())
		{
			mDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		//设置位置
		int lastProgress = SharedPreferenceUtils.getIntValue(mContext, KEY);
		// Seeking happens before start, so playback resumes at the stored millisecond offset; for
		// example, 42000 resumes 42 s in and 0 plays from the start.
		mVideoView.seekTo(lastProgress);
		
		mVideoView.start();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		mVideoView.pause();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back event is consumed, so the hardware key never leaves the screen.
        // Every other key, including repeated back events, returns false without calling super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
        	return true;
        }
        return false;
    }
	
	private void initTitleBar()
	{
		TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
		titlebarview.setTitle(mContentName == null ? getString(R.string.member_video_see) : mContentName);
		titlebarview.setTitleMaxWidth(AppUtils.getScreenWidth(this)/2);
		View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if (!mFinish) 
				{
					mProgrss = mVideoView.getCurrentPosition();
					// A position of 0 is not saved, so backing out before playback advances keeps
					// whatever value was stored earlier.
					if (mProgrss > 0) 
					{
						SharedPreferenceUtils.setIntValue(mContext, KEY, mProgrss);
					}
				}
				NaviEngine.doJumpBack(VideoPlayerManagerActivity.this);
			}};
		titlebarview.setBackListener(listener);
	}
	
}
