/*
 * Drives a beacon-based check-in and check-out screen. onCreate inflates the layout, gets the
 * beacon and attendance manager instances, wires the title-bar button and the two attendance
 * buttons, and broadcasts the indoor service's fast-scan action. The title button fetches
 * attendance beacons for the listened UUIDs. The in and out buttons first check the manager's
 * current in/out state, then filter the scanned beacons, and send a request only when at least one
 * matches. Each request shows a shared progress dialog, hides it on the result, and posts the
 * outcome toast through mUIHandler.
 */
package elvonex.net.zenvotro.wincrm.frame.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import net.zenvotro.winbeacon.attendance.BeaconAttendanceManager;
import net.zenvotro.winbeacon.attendance.BeaconAttendanceService;
import net.zenvotro.winbeacon.indoornavi.IndoorNaviInfoCenter;
import net.zenvotro.winbeacon.sdk.WinBeaconManager;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmProgressDialog;
import elvonex.net.zenvotro.wincrm.frame.fvview.AbstractFVView;

public class FCBeaconAttendanceFVView extends AbstractFVView{

	public static final String TAG = FCBeaconAttendanceFVView.class.getSimpleName();
	
	private View mTotalView;
	private Button mAttendanceIn;
	private Button mAttendanceOut;
	private TitleBarView mTitleBarView;
	
	private BeaconAttendanceManager mAttendanceManager;

	/**
	 * Created in onCreate without a looper argument, so it is bound to that thread; the result
	 * toasts posted through it run there whichever thread delivers onResult.
	 */
	private Handler mUIHandler;
	
	/**
	 * Stays null if getInstance throws in onCreate; ensureBeaconManager retries before each
	 * check-in or check-out.
	 */
	private WinBeaconManager mBeaconManager;
	
	/**
	 * Created lazily by showProgressDialog and set back to null by hideProgressDialog, so each
	 * request gets a new dialog carrying its own message.
	 */
	private WinCrmProgressDialog mProgressDialog;
	
	private Activity mActivity;
	@Override
    public void onCreate(Activity activity, Bundle params) {
        super.onCreate(activity, params);
        mActivity = activity;
        
        mUIHandler = new Handler();
        mTotalView = mInflater.inflate(R.layout.acvt_ibeacon_attendance_layout, null);
        
        mAttendanceIn = (Button) mTotalView.findViewById(R.id.ibeacon_attendance_in);
        mAttendanceOut = (Button) mTotalView.findViewById(R.id.ibeacon_attendance_out);
        mTitleBarView = (TitleBarView) mTotalView.findViewById(R.id.title_bar);
        try {
			mBeaconManager = WinBeaconManager.getInstance(mActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
       
        mAttendanceManager = BeaconAttendanceManager.getInstance(mActivity);
        mUIHandler = new Handler();
        initViewData();
        
        // Sent on every onCreate, after the managers are obtained; the action string comes from
        // IndoorNaviInfoCenter.
        Intent intent = new Intent(IndoorNaviInfoCenter.getInstance(mActivity).getIndoorServiceFastScanAction());
		mActivity.sendBroadcast(intent);
    }

	private void initViewData() {
        
		Button rightBtn = mTitleBarView.getRightButton();
		rightBtn.setText("获取数据");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beginObtainBeaconsList();
			}
		});
		
		mAttendanceIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beginAttendanceIn();
			}
		});
    
		mAttendanceOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beginAttendanceOut();
			}
		});
		
	}

	protected void beginObtainBeaconsList(){
        showProgressDialog(mActivity, "正在获取考勤设备数据");
		// The same listened UUID list is passed when fetching beacons and in the check-in and
		// check-out requests.
		mAttendanceManager.requestAttendanceBeacons(IndoorNaviInfoCenter.getInstance(mActivity).getListenUUIDs(), new BeaconAttendanceManager.IBeaconAttendanceListener() {

			@Override
			public void onResult(final boolean successful) {
				hideProgressDialog();
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						if (successful) {
							Toast.makeText(mActivity, "获取考勤设备数据成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mActivity, "获取考勤设备数据失败", Toast.LENGTH_SHORT).show();	
						}
					}
				});
			}

		});
	}
	
	
	protected void beginAttendanceIn(){
		// Check-in is refused while the manager reports an open check-in; beginAttendanceOut
		// applies the opposite guard, so the two must alternate.
		if (mAttendanceManager.isCurrentAttendanceIn()) {
			Toast.makeText(mActivity, "你还没有下班,不能上班", Toast.LENGTH_SHORT).show();
		} else {
			if (!ensureBeaconManager()) {
				Toast.makeText(mActivity, "上班打卡失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// filterBeacons has three outcomes here. A result of -1 gets its own message, and 0
			// means no scanned beacon matched. Only a positive count shows the dialog and calls
			// requestAttendanceIn.
			int count = mAttendanceManager.filterBeacons(mBeaconManager.getBeacons());
			if (-1 == count) {
				Toast.makeText(mActivity, "请先获取数据", Toast.LENGTH_SHORT).show();
			} else if (count == 0) {
				Toast.makeText(mActivity, "你不在工作区域内，打卡失败", Toast.LENGTH_SHORT).show();
			} else {
				showProgressDialog(mActivity, "正在上班打卡");
				mAttendanceManager.requestAttendanceIn(IndoorNaviInfoCenter.getInstance(mActivity).getListenUUIDs(), new BeaconAttendanceManager.IBeaconAttendanceListener() {

					@Override
					public void onResult(final boolean successful) {
						hideProgressDialog();
						mUIHandler.post(new Runnable() {
							@Override
							public void run() {
								if (successful) {
									Toast.makeText(mActivity, "上班打卡成功", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(mActivity, "上班打卡失败", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}

				});
			}
		}
	}
	
	protected void beginAttendanceOut(){
		
		// Same steps as beginAttendanceIn with the guard inverted: check-out needs an open
		// check-in.
		if (!mAttendanceManager.isCurrentAttendanceIn()) {
			Toast.makeText(mActivity, "你还没有上班,不能下班", Toast.LENGTH_SHORT).show();
		} else {
			if (!ensureBeaconManager()) {
				Toast.makeText(mActivity, "下班打卡失败", Toast.LENGTH_SHORT).show();
				return;
			}
			int count = mAttendanceManager.filterBeacons(mBeaconManager.getBeacons());
			if (-1 == count) {
				Toast.makeText(mActivity, "请先获取数据", Toast.LENGTH_SHORT).show();
			} else if (count == 0) {
				Toast.makeText(mActivity, "你不在工作区域内，打卡失败", Toast.LENGTH_SHORT).show();
			} else {
				showProgressDialog(mActivity, "正在下班打卡");
				mAttendanceManager.requestAttendanceOut(IndoorNaviInfoCenter.getInstance(mActivity).getListenUUIDs(), new BeaconAttendanceManager.IBeaconAttendanceListener() {

					@Override
					public void onResult(final boolean successful) {
						hideProgressDialog();
						mUIHandler.post(new Runnable() {
							@Override
							public void run() {
								if (successful) {
									Toast.makeText(mActivity, "下班打卡成功", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(mActivity, "下班打卡失败", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				});
			}
		}
	}
	
	
  
	/**
	 * The message takes effect only when a new dialog is created. If one already exists, it is
	 * shown, or left showing, with its earlier text. The dialog is always built on mActivity.
	 */
	public void showProgressDialog(Context context, String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new WinCrmProgressDialog(mActivity, null, message);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * Dismissing also drops the reference, so the next showProgressDialog builds a new dialog.
	 * With no dialog showing, this does nothing.
	 */
	public void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

 
	/**
	 * Returns whether a beacon manager is available. If the field is still null, it retries
	 * getInstance once. A thrown exception is printed and leads to false.
	 */
	private boolean ensureBeaconManager() {
		if (mBeaconManager == null) {
			try {
				mBeaconManager = WinBeaconManager.getInstance(mActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mBeaconManager != null;
	}

    /**
     * Both methods build an explicit intent for BeaconAttendanceService on the application context
     * and start or stop it through mActivity.
     */
    protected void startAttendanceService() {
		Intent intent = new Intent(mActivity.getApplicationContext(), BeaconAttendanceService.class);
    	mActivity.startService(intent);
    }
    
    protected void stopAttendanceService() {
		Intent intent = new Intent(mActivity.getApplicationContext(), BeaconAttendanceService.class);
    	mActivity.stopService(intent);
	}
    
	@Override
    public View getLayoutView() {
        return mTotalView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
