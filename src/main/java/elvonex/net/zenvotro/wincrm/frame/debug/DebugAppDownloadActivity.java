/*
 * Debug screen for inspecting downloads and sending a report to the server. Each onResume builds a
 * new AppDownlaod holder and refetches the 302 strategy in the background. On another thread it
 * turns every row of the download table into one descriptive string. The submit button sends the
 * holder through WinProtocol446, whose callback posts a success or failure code to MyHandler,
 * which toasts on the main thread if the activity still exists. Other buttons open the download
 * manager screen and refetch the strategy with result toasts.
 */
package elvonex.net.zenvotro.wincrm.frame.debug;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.ParserUtils;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.db.NaviDBOperator;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.utils.DateUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.download.ui.DownloadActivityV2;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol446;

public class DebugAppDownloadActivity extends WinStatBaseActivity {

	/**
	 * Message codes passed from the upload callback to MyHandler.
	 */
	private static final int UPLOAD_SUCCESS = 0x00;
	private static final int UPLOAD_FAILED = 0x01;
	private WinProtocol446 mP446;
	private AppDownlaod mAppDownlaod;
	private NaviHelper mNaviHelper;
	private NaviDBOperator mNaviDBOperator;
	/**
	 * Created during construction on the main thread, so its messages are handled there.
	 */
	private Handler mhHandler = new MyHandler(this);

	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acvt_debug_download_layout);		
		initTitleBar();		
		fillListeners();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		fillData();
	}
	
	private void initTitleBar()
	{
		Button btnBack = (Button)findViewById(R.id.back);
		btnBack.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{					
				finish();
			}
		});
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(getString(R.string.dbg_app_download_man));
	}
	
	/**
	 * Must run before requestProtocal, which reads mNaviHelper, mNaviDBOperator and mAppDownlaod;
	 * onResume calls it before any button can be pressed.
	 */
	private void fillData()
	{
		mAppDownlaod = new AppDownlaod();
		mNaviHelper = NaviHelper.getInstance(getApplicationContext());
		mNaviDBOperator = NaviDBOperator.getInstance(getApplicationContext());
		requestProtocal(false);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A null selection with null arguments selects every download row.
					Cursor c = DownloadDBOperator.getDownloadDBOperator(
							DebugAppDownloadActivity.this).getDownloadBySelection(
							null, null);
					List<DownloadRequest> list = new ArrayList<DownloadRequest>();
					if (c != null) {
						while (c.moveToNext()) {
							DownloadRequest downloadRequest = DownloadDBOperator
									.getDownloadDBOperator(
											DebugAppDownloadActivity.this)
									.mappingToRequest(c);
							list.add(downloadRequest);
						}
						c.close();
						int size = list.size();
						// With zero rows, the new holder's resource array is left unset.
						if (size > 0) {
							String[] arrDownloadResource = new String[size];
							for (int i = 0; i < size; i++) {
								StringBuilder sb = new StringBuilder();
								
								String url = list.get(i)
										.getActualDownloadURL();
								String activeTime = DateUtils.getyyyyMMddHHmmss(list.get(i).getModel().mActive);
								int state = list.get(i).getState();
								String category = list.get(i).getModel().mCategory;
								String md5 = list.get(i).getModel().mMd5;
								long progress = list.get(i).getModel().mProgress;
								String vendor = list.get(i).getModel().mVendor;
								String dst = list.get(i).getModel().mDst;
								long sizeTotal = list.get(i).getSizeTotal();
								long completedSize = list.get(i).getByteCompleted();
						        
								// Each row becomes one line at the same index as its cursor
								// position, e.g. "url:u active time:t category:c md5:m progress:p
								// vendorendor:v dst:d sizeTotal:100 completedSize:40 state:s".
								sb.append("url:" + url);
								sb.append( " active time:" + activeTime);
								sb.append( " category:" + category);
								sb.append( " md5:" + md5);
								sb.append( " progress:" + progress);
								sb.append( " vendorendor:" + vendor);
								sb.append( " dst:" + dst);
								sb.append( " sizeTotal:" + sizeTotal);
								sb.append( " completedSize:" + completedSize);
								sb.append( " state:" + state);
								
								arrDownloadResource[i] = sb.toString();
							}
							mAppDownlaod
									.setArrDownloadResource(arrDownloadResource);
						}
					}
				} catch (Exception e) {
					// A plain background thread has no looper, so one is prepared to show the
					// toast; loop() then blocks and keeps this thread alive afterwards.
					Looper.prepare();
					toastShort(R.string.dbg_load_download_failed);
					Looper.loop();
				}
			}
		}).start();
	}
	
	private void fillListeners()
	{
		this.setOnClickListener(R.id.debug_app_download, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(DebugAppDownloadActivity.this, DownloadActivityV2.class);
				NaviEngine.doJumpForward(DebugAppDownloadActivity.this, i);
			}
		});
		
		this.setOnClickListener(R.id.debug_request_302, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestProtocal(true);
			}
		});
		
		this.setOnClickListener(R.id.debug_app_submit, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mP446 = new WinProtocol446(WinCRMApp.getApplication(),null,null,null ,mAppDownlaod);
				mP446.setCallback(new WinProtocolBase.onResultCallback() {
					
					@Override
					public void onProtocolResult(int successCode, Response response, String error) {
						// Only 0 and 44601 produce a message; any other error code is dropped
						// without feedback.
						switch(response.mError)
						{
							case 0:
							{
								Message msg = Message.obtain();
								msg.what = UPLOAD_SUCCESS;				
								mhHandler.sendMessage(msg);
							}
							break;
							case 44601:
							{
								Message msgFail = Message.obtain();
								msgFail.what = UPLOAD_FAILED;				
								mhHandler.sendMessage(msgFail);
							}
							break;
						}
					}
				});
				mP446.sendRequest();
			}
		});
	}
	
	private void requestProtocal(final boolean content) 
	{
		// The URL and request body are built on the calling thread; only the blocking fetch runs
		// in the background.
		final String  url  = mNaviHelper.getQueryUrl();
		final String contentRequest = ParserUtils.setPublicInfo(this, ParserConstants.GET_TYPE_302_STRATEGY, null, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Response res = ParserManager.getInstance(getApplicationContext()).blockGetInfo(
        				ParserManager.getReqCode(), ParserConstants.GET_TYPE_302_STRATEGY, url, contentRequest);
				// On success the content is cached in the navigation database under the query URL
				// and is also kept in the holder for the next upload. A non-zero mError does
				// nothing and shows no toast.
				if (res != null) {
					if (res.mError == 0) {
						mNaviDBOperator.saveNavi(url, res.mContent);
						mAppDownlaod.setSync302Result(res.mContent);
						// Toasts appear only for the manual request button; the call from fillData
						// passes false and stays silent.
						if (content) {
                			Looper.prepare();
							Toast.makeText(DebugAppDownloadActivity.this, R.string.dbg_request_success, Toast.LENGTH_SHORT).show();
							Looper.loop();
                		}
					}
				} else {
					if (content) {
						Looper.prepare();
						Toast.makeText(DebugAppDownloadActivity.this, R.string.dbg_request_failed, Toast.LENGTH_SHORT).show();
						Looper.loop();
					}
				}	
			}
		}).start();
	}
	
	
	/**
	 * Plain holder handed to WinProtocol446 and filled in from the background threads above.
	 */
	public class AppDownlaod
	{
		private String[] arrDownloadResource;
		private String sync302Result;
		public String[] getArrDownloadResource() {
			return arrDownloadResource;
		}
		public void setArrDownloadResource(String[] arrDownloadResource) {
			this.arrDownloadResource = arrDownloadResource;
		}
		public String getSync302Result() {
			return sync302Result;
		}
		public void setSync302Result(String sync302Result) {
			this.sync302Result = sync302Result;
		}
		
	}
	
	private static class MyHandler extends Handler 
	{
		/**
		 * A weak reference so a queued message doesn't keep a finished activity alive; once it has
		 * been collected, the message is ignored.
		 */
		private final WeakReference<DebugAppDownloadActivity> mRefAcvt;
		
		public MyHandler(DebugAppDownloadActivity acvt)
		{
			mRefAcvt = new WeakReference<DebugAppDownloadActivity>(acvt);
		}
		@Override
		public void handleMessage(Message msg)
		{
			DebugAppDownloadActivity acvt = mRefAcvt.get();
			if(acvt != null)
			{
				switch (msg.what) 
				{
					case UPLOAD_SUCCESS:
						acvt.toast(R.string.dbg_upload_success);
						break;
					case UPLOAD_FAILED:
						acvt.toast(R.string.dbg_upload_failed);
						break;
				}
			}
		}
	}	
	
}
