/*
 * Builds a beacon management screen that scans for nearby beacons through WinBeaconManager in
 * either a BLE or a non-BLE Bluetooth mode. It lists each scanned beacon with details fetched one
 * by one by a Requset372Runnable. onCreate inflates the layout, tries to enable Bluetooth and
 * probes which mode the SDK picks on its own. initData then selects the matching mode button,
 * which creates and starts a manager for that mode. Three seconds later, again on each refresh,
 * and when the detail screen returns OK, the scanned beacons go to the runnable. Its callbacks
 * fill mHasRequestBeaconMap, move the progress bar and rebuild the list adapter on the UI thread,
 * and tapping a row opens BeaconDetailActivity for that device.
 */
package elvonex.net.zenvotro.wincrm.frame.beaconmgr;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.zenvotro.winbeacon.indoornavi.IndoorNaviInfoCenter;
import net.zenvotro.winbeacon.sdk.BluetoothHelper;
import net.zenvotro.winbeacon.sdk.WinBeacon;
import net.zenvotro.winbeacon.sdk.WinBeaconListener;
import net.zenvotro.winbeacon.sdk.WinBeaconManager;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceLoader;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.AnimationProgressBar;
import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.BeaconDevice;
import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.Requset372Runnable;
import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.WinBeaconListAdapter;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseFVViewv;

/**
 * The hosting Activity arrives in onCreate, which builds the whole view tree once; getLayoutView
 * returns that tree.
 */
public class FCBeaconMgrFVView extends ResourceDownloaderBaseFVViewv {
    public static final String TAG = FCBeaconMgrFVView.class.getSimpleName();

    /**
     * onActivityResult refreshes the list only when a result with this code comes back as
     * RESULT_OK.
     */
    public static final int REQUEST_CODE_BEACON_DETAIL = 0xf001;

    /**
     * Upper bound set on the progress bar; calculateProgress returns percentages on the same 0 to
     * 100 scale.
     */
    private static final int MAX_PROGRESS_VALUE = 100;

    private Activity mActivity;

    private Handler mHandler;

    private Resources mResources;

    private View mTotalView;

    private AnimationProgressBar mProgressBar;

    private Button mBleModeBtn;

    private Button mNoBleModeBtn;

    /**
     * The scanner for the current mode, or null when none could be created. It is replaced after
     * stop() when the mode changes and stopped in onDestroy; every method that reads scanned
     * beacons returns early while it is null.
     */
    private WinBeaconManager mWinBeaconManager;

    private ListView mWinBeaconListView;

    private WinBeaconListAdapter mWinBeaconListAdapter;

    /**
     * Each manager creation replaces this with a fresh listener, and onDestroy removes the latest
     * one from the current manager.
     */
    private WinBeaconListener mWinBeaconListener;

    /**
     * Beacons whose detail request has finished, keyed by generalBeaconID so a beacon reported
     * twice keeps one entry, with the later device winning. It is the only source for the list
     * adapter and is cleared on refresh and whenever a new manager is created.
     */
    Map<String, BeaconDevice> mHasRequestBeaconMap = new HashMap<String, BeaconDevice>();

    /**
     * Snapshot of the manager's beacons handed to the request runnable; the callbacks compute
     * progress from the list they receive.
     */
    List<WinBeacon> mRequestedBeaconList;

    /**
     * Mode constant last read from a manager; initModeBtn uses it to decide which mode button
     * starts selected.
     */
    int mBlueToothMode;

    /**
     * Created on the first load, then reused by refreshBeaconList, which cancels an active run
     * before resetting it with a new list.
     */
    Requset372Runnable mRequset372Runnable;

    @Override
    public void onCreate(Activity activity, Bundle icicle) {
        super.onCreate(activity, icicle);

        mActivity = activity;
        mResources = mActivity.getResources();
        mHandler = new Handler();
        // Inflated without a parent; this tree is what getLayoutView returns.
        mTotalView = mInflater.inflate(R.layout.acvt_ibeacon_mgr_layout, null);

        mTitleBarView = (TitleBarView)mTotalView.findViewById(R.id.title_bar);

        // 设置右边按钮为刷新按钮
        Button rightBtn = mTitleBarView.getRightButton();
        rightBtn.setText(mResources.getString(R.string.ibeacon_mgr_refresh));
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(mRefreshOnClickListener);
        rightBtn.setBackgroundDrawable(null);

        // 设置左边按钮为注销按钮
        Button backBtn = mTitleBarView.getBackButton();
        backBtn.setBackgroundDrawable(new ColorDrawable(mActivity.getResources().getColor(R.color.transparent)));
        backBtn.setText("注销");
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(mLogoutOnClickListener);

        mProgressBar = (AnimationProgressBar) mTotalView.findViewById(R.id.ibeacon_mgr_refresh_progressbar);
        mProgressBar.setMax(MAX_PROGRESS_VALUE);

        mWinBeaconListView = (ListView) mTotalView.findViewById(R.id.ibeacon_list);

        mWinBeaconListAdapter = new WinBeaconListAdapter(activity.getApplicationContext());
        mWinBeaconListView.setAdapter(mWinBeaconListAdapter);

        // 点击选项
        mWinBeaconListView.setOnItemClickListener(new BeaconItemClickListener());

        // Failures here are only printed, so the screen still builds. If probing fails,
        // mBlueToothMode keeps its int default of 0, and initModeBtn compares that value against
        // the mode constants.
        try {
            try2OpenBlueTooth();

            getBlueToothMode();
        } catch (Exception e) {
			e.printStackTrace();
		}

        // These lookups must come before initData, because initModeBtn and isBleDisplayMode read
        // the buttons' selected state.
        mBleModeBtn = (Button) mTotalView.findViewById(R.id.ibeacon_mgr_ble_btn);
        mNoBleModeBtn = (Button) mTotalView.findViewById(R.id.ibeacon_mgr_ble_btn_no);

        // 设置监听
        mBleModeBtn.setOnClickListener(mModeOnClickListener);
        mNoBleModeBtn.setOnClickListener(mModeOnClickListener);

        // Runs last, so mBlueToothMode has already been probed.
        initData();
    }

    /**
     * Asks the helper to enable Bluetooth only when it reports Bluetooth disabled.
     */
    private void try2OpenBlueTooth() {
        if (BluetoothHelper.isEnabled(mActivity)) {
            return;
        }

        BluetoothHelper.setEnable(true);
    }

    /**
     * Creates a manager in auto mode only to learn which mode the SDK chooses and stores that mode
     * in mBlueToothMode. It then drops the reference, so onBleSelectChanged later sees null and
     * builds a manager for the chosen mode.
     */
    private void getBlueToothMode() {
        try {
			mWinBeaconManager = new WinBeaconManager(mActivity, WinBeaconManager.BT_MODE_AUTO);

	        mBlueToothMode = mWinBeaconManager.getBtMode();

	        mWinBeaconManager = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Restarts detail loading for the current scan. It empties the list and progress first so
     * stale rows disappear, then takes a fresh beacon snapshot and reruns the request runnable. It
     * does nothing while no manager exists.
     */
    private void refreshBeaconList() {
        if (mWinBeaconManager == null) {
            return;
        }

        mHasRequestBeaconMap.clear();
        updateListView();

        // 清空进度条
        mProgressBar.setProgress(0);

        // 获取扫描到的beacons
        mRequestedBeaconList = mWinBeaconManager.getBeacons();

        // 构建获取372的线程
        if (mRequset372Runnable == null)
        {
            mRequset372Runnable = new Requset372Runnable(mActivity, mOnRequestCallBack, mRequestedBeaconList);
        }
        else
        {
            if (mRequset372Runnable.isActive())
            {
                mRequset372Runnable.cancel();
            }

            mRequset372Runnable.reset(mRequestedBeaconList);
        }

        // run() is invoked directly, on the caller's thread, not through a new Thread.
        mRequset372Runnable.run();
    }

    @Override
    public void onShow() {
        super.onShow();

        int loadingstate = mResDownCore.getLoadingState();
        if (loadingstate == ResourceLoader.FINISH && mResObj != null) {
        }
    }

    @Override
    public View getLayoutView() {
        return mTotalView;
    }

    /**
     * 初始化界面相关数据
     */
    private void initData() {
        // 根据蓝牙模式选中模式按钮
        initModeBtn();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "initData()");

                if (mWinBeaconManager == null) {
                    return;
                }

                // 获取扫描到的beacons
                mRequestedBeaconList = mWinBeaconManager.getBeacons();

                // This path always builds a new runnable; refreshBeaconList is the one that reuses
                // and cancels it.
                mRequset372Runnable = new Requset372Runnable(mActivity, mOnRequestCallBack, mRequestedBeaconList);
                mRequset372Runnable.run();
            }
        }, 3000);
    }

    /**
     * Copies mBlueToothMode onto the two buttons, giving the selected one white text and the other
     * the unselected colour. It then switches the scanner to match, so the buttons are styled
     * before any request callback reads isBleDisplayMode.
     */
    private void initModeBtn() {
        // 模式 3 或 1 时选中 BLE 模式
        if (mBlueToothMode == WinBeaconManager.BT_MODE_BOTH
            || mBlueToothMode == WinBeaconManager.BT_MODE_BLE) {
            mBleModeBtn.setSelected(true);
            mBleModeBtn.setTextColor(Color.WHITE);

            mNoBleModeBtn.setSelected(false);
            mNoBleModeBtn.setTextColor(mActivity.getResources().getColor(R.color.ibeacon_mgr_mode_no_select));

            onBleSelectChanged(true);
        } else {
            mBleModeBtn.setSelected(false);
            mBleModeBtn.setTextColor(mActivity.getResources().getColor(R.color.ibeacon_mgr_mode_no_select));

            mNoBleModeBtn.setSelected(true);
            mNoBleModeBtn.setTextColor(Color.WHITE);

            onBleSelectChanged(false);
        }
    }

    View.OnClickListener mRefreshOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            refreshBeaconList();
        }
    };

    View.OnClickListener mLogoutOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    private void showCannotChangeModeToast(String s) {
    	Toast.makeText(mActivity, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates nothing. It re-reads the current manager's mode into mBlueToothMode and reports
     * whether it matches the request: BT_MODE_BLE matches only ble=true, and any other mode
     * matches only ble=false. With no manager it returns false, so the click handler shows its
     * toast.
     */
    private boolean canCreateWinBeaconManager(boolean ble) {
        boolean bCanCreate = false;
        if (mWinBeaconManager != null) {
            mBlueToothMode = mWinBeaconManager.getBtMode();
            if (mBlueToothMode == WinBeaconManager.BT_MODE_BLE) {
                if (ble) {
                    bCanCreate = true;
                }
            } else {
                if (!ble) {
                    bCanCreate = true;
                }
            }
        }

        return bCanCreate;
    }

    /**
     * Callbacks from the request runnable, one per beacon plus one at the end. Results for beacons
     * whose BLE flag differs from the selected mode button are dropped, so switching modes during
     * a run hides the other kind.
     */
    Requset372Runnable.OnRequestCallBack mOnRequestCallBack = new Requset372Runnable.OnRequestCallBack() {

        @Override
        public void onRequestItemSuccess(WinBeacon beacon, BeaconDevice beaconDevice, int curIndex, List<WinBeacon> beacons) {
            boolean bleModeDisplay = isBleDisplayMode();
            if (bleModeDisplay != beacon.isBle()) {
                return;
            }

            String beaconID = generalBeaconID(beacon);
            // Distance and BLE flag come from the scanned beacon and overwrite whatever the
            // fetched device held.
            beaconDevice.setDistance(beacon.getAccuracy());
            beaconDevice.setBle(beacon.isBle());

            mHasRequestBeaconMap.put(beaconID, beaconDevice);

            // curIndex is zero-based. With 4 beacons, the third result (index 2) gives (2+1)*100/4
            // = 75 and the last gives 100.
            int progress = calculateProgress(curIndex, beacons.size());
            mProgressBar.setProgress(progress);

            updateListView();
        }

        @Override
        public void onRequestItemFailed(WinBeacon beacon, int curIndex, List<WinBeacon> beacons) {
            if (isBleDisplayMode() != beacon.isBle()) {
                return;
            }

            String beaconID = generalBeaconID(beacon);
            BeaconDevice beaconDevice = new BeaconDevice();

            beaconDevice.setDistance(beacon.getAccuracy());
            beaconDevice.setBle(beacon.isBle());

            beaconDevice.setMac(beacon.getMac());
            beaconDevice.setName(beacon.getName());
            beaconDevice.setUuid(beacon.getProximityUuid());

            mHasRequestBeaconMap.put(beaconID, beaconDevice);

            int progress = calculateProgress(curIndex, beacons.size());
            mProgressBar.setProgress(progress);

            updateListView();
        }

        // Only refreshes the list once more on the UI thread; the progress bar stays at whatever
        // the last item set.
        @Override
        public void onRequestAllDone() {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateListView();
                }
            });
        }

    };

    /**
     * Handles both mode buttons; any view other than the BLE button counts as the non-BLE one. It
     * switches the scanner first, then restyles the buttons, then checks the resulting manager's
     * mode, and the timestamped log lines bracket these steps.
     */
    private View.OnClickListener mModeOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mBleModeBtn) {
                Log.i(TAG, "1:" + System.currentTimeMillis());
                onBleSelectChanged(true);
                Log.i(TAG, "2:" + System.currentTimeMillis());
                mBleModeBtn.setSelected(true);
                mBleModeBtn.setTextColor(Color.WHITE);
                mNoBleModeBtn.setSelected(false);
                mNoBleModeBtn.setTextColor(mActivity.getResources().getColor(R.color.ibeacon_mgr_mode_no_select));
                Log.i(TAG, "3:" + System.currentTimeMillis());
                // The toast appears when no manager exists after switching, or when the one that
                // exists runs in the other mode.
                if (!canCreateWinBeaconManager(true)) {
                    showCannotChangeModeToast(mActivity.getString(R.string.ibeacon_mgr_can_not_change_to_ble));
                }
                Log.i(TAG, "4:" + System.currentTimeMillis());
            } else {
                Log.i(TAG, "1:" + System.currentTimeMillis());
                onBleSelectChanged(false);
                Log.i(TAG, "2:" + System.currentTimeMillis());
                mBleModeBtn.setSelected(false);
                mBleModeBtn.setTextColor(mActivity.getResources().getColor(R.color.ibeacon_mgr_mode_no_select));
                mNoBleModeBtn.setSelected(true);
                mNoBleModeBtn.setTextColor(Color.WHITE);
                Log.i(TAG, "3:" + System.currentTimeMillis());
                if (!canCreateWinBeaconManager(false)) {
                    showCannotChangeModeToast(mActivity.getString(R.string.ibeacon_mgr_can_not_change_to_noble));
                }
                Log.i(TAG, "4:" + System.currentTimeMillis());
            }
        }
    };

    /**
     * Makes sure a manager for the requested mode is running. With no manager it creates one; with
     * one running, it stops and replaces it only when the mode differs. Each new manager clears
     * the list, and a toast follows if creation failed or the SDK settled on a mode other than the
     * one asked for.
     */
    private void onBleSelectChanged(boolean bBleBtnSelected) {
    	Log.i(FCBeaconMgrFVView.class.getSimpleName(), "onBleSelectChanged");
        if (bBleBtnSelected) {
            if (mWinBeaconManager == null) {
                mWinBeaconManager = createBleBeaconManager();
                if (mWinBeaconManager == null) {
                    showCannotCreateBeaconManager();
                } else {
                    // 清空列表
                    mHasRequestBeaconMap.clear();
                    updateListView();

                    mBlueToothMode = mWinBeaconManager.getBtMode();
                    if (mBlueToothMode != WinBeaconManager.BT_MODE_BLE) {
                        showCannotCreateBeaconManager();
                    }
                }
            } else if (mWinBeaconManager != null) {
                // For the BLE choice, any mode other than BT_MODE_BLE, including BT_MODE_BOTH, is
                // replaced.
                if (mWinBeaconManager.getBtMode() != WinBeaconManager.BT_MODE_BLE) {
                    // 停止之前的sdk
                    mWinBeaconManager.stop();

                    mWinBeaconManager = createBleBeaconManager();
                    if (mWinBeaconManager == null) {
                        showCannotCreateBeaconManager();
                    } else {
                        // 清空列表
                        mHasRequestBeaconMap.clear();
                        updateListView();

                        mBlueToothMode = mWinBeaconManager.getBtMode();
                        if (mBlueToothMode != WinBeaconManager.BT_MODE_BLE) {
                            showCannotCreateBeaconManager();
                        }
                    }
                }
            }
        } else {
            if (mWinBeaconManager == null) {
                mWinBeaconManager = createNoBleBeaconManager();
                if (mWinBeaconManager == null) {
                    showCannotCreateBeaconManager();
                } else {
                    // 清空列表
                    mHasRequestBeaconMap.clear();
                    updateListView();

                    mBlueToothMode = mWinBeaconManager.getBtMode();
                    if (mBlueToothMode != WinBeaconManager.BT_MODE_NO_BLE) {
                        showCannotCreateBeaconManager();
                    }
                }
            } else if (mWinBeaconManager != null) {
                // For the non-BLE choice, only a BT_MODE_BLE manager is replaced, so one in
                // BT_MODE_BOTH or BT_MODE_NO_BLE is kept as it is.
                if (mWinBeaconManager.getBtMode() == WinBeaconManager.BT_MODE_BLE) {
                    // 停止之前的sdk
                    mWinBeaconManager.stop();

                    mWinBeaconManager = createNoBleBeaconManager();
                    if (mWinBeaconManager == null) {
                        showCannotCreateBeaconManager();
                    } else {
                        // 清空列表
                        mHasRequestBeaconMap.clear();
                        updateListView();

                        mBlueToothMode = mWinBeaconManager.getBtMode();
                        if (mBlueToothMode != WinBeaconManager.BT_MODE_NO_BLE) {
                            showCannotCreateBeaconManager();
                        }
                    }
                }
            }
        }
    }

    private void showCannotCreateBeaconManager() {
        Toast.makeText(mActivity, "无法开启发现", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds, configures and starts a BLE-mode manager on the application context. Listen UUIDs
     * from IndoorNaviInfoCenter are added before start, and a fresh listener is added after. Any
     * exception along the way yields null, which callers report with a toast.
     */
    private WinBeaconManager createBleBeaconManager() {
        WinBeaconManager bleBeaconManager = null;
        try {
            bleBeaconManager = new WinBeaconManager(mActivity.getApplicationContext(), WinBeaconManager.BT_MODE_BLE);

            bleBeaconManager.addBleListenUUIDs(IndoorNaviInfoCenter.getInstance(mActivity.getApplicationContext()).getListenUUIDs());
            bleBeaconManager.start();

            mWinBeaconListener = new MyWinBeaconListener();
            bleBeaconManager.addScanListener(mWinBeaconListener);

        } catch (Exception e) {
            e.printStackTrace();
            bleBeaconManager = null;
        }

        return bleBeaconManager;
    }

    /**
     * Same sequence as createBleBeaconManager, but with BT_MODE_NO_BLE; the listen UUIDs are still
     * added through addBleListenUUIDs.
     */
    private WinBeaconManager createNoBleBeaconManager() {
        WinBeaconManager noBleBeaconManager = null;
        try {
            noBleBeaconManager = new WinBeaconManager(mActivity.getApplicationContext(), WinBeaconManager.BT_MODE_NO_BLE);

            noBleBeaconManager.addBleListenUUIDs(IndoorNaviInfoCenter.getInstance(mActivity.getApplicationContext()).getListenUUIDs());
            noBleBeaconManager.start();

            mWinBeaconListener = new MyWinBeaconListener();
            noBleBeaconManager.addScanListener(mWinBeaconListener);

        } catch (Exception e) {
            e.printStackTrace();
            noBleBeaconManager = null;
        }

        return noBleBeaconManager;
    }

    /**
     * The BLE button's selected state alone decides the display mode that the request callbacks
     * filter on.
     */
    private boolean isBleDisplayMode() {
        return mBleModeBtn.isSelected();
    }

    /**
     * Turns a zero-based index into a truncated percentage of length: index 0 of 3 gives 33, and
     * index 2 of 3 gives 100. An empty list counts as complete (100), which avoids dividing by
     * zero.
     */
    private int calculateProgress(int curIndex, int length) {
        int progress = 0;

        if (length == 0) {
            progress = 100;
            return progress;
        }

        float percent = (curIndex + 1) * 100 * 1.0f / length;
        progress = (int) percent;

        return progress;
    }

    /**
     * Copies the map's values into a new list on the calling thread, in HashMap iteration order,
     * then posts only the adapter update to the UI thread. Because the copy is made before
     * posting, later map changes do not alter what the adapter receives.
     */
    private void updateListView() {
        Iterator<Map.Entry<String, BeaconDevice>> iterator = mHasRequestBeaconMap.entrySet().iterator();

        final List<BeaconDevice> deviceList = new ArrayList<BeaconDevice>();
        while (iterator.hasNext()) {
            Map.Entry<String, BeaconDevice> curEntry = iterator.next();
            deviceList.add(curEntry.getValue());
        }

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mWinBeaconListAdapter.updateData(deviceList);
                mWinBeaconListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResourceDownloadSuccess() {
        // hideProgressDialog runs only once the downloaded resource object is present.
        if (mResObj != null) {
            hideProgressDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The device travels as an Intent extra; the result returns through onActivityResult with
     * REQUEST_CODE_BEACON_DETAIL.
     */
    private void gotoBeaconDetailActivity(final BeaconDevice beaconDevice) {
        Intent it = new Intent();
        it.setClass(mActivity, BeaconDetailActivity.class);
        it.putExtra("beacon", beaconDevice);
        mActivity.startActivityForResult(it, REQUEST_CODE_BEACON_DETAIL);
    }

    private class BeaconItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the device from the row's ViewHolder tag rather than by position, so each row
            // view must carry the holder that WinBeaconListAdapter sets.
            WinBeaconListAdapter.ViewHolder viewHolder = (WinBeaconListAdapter.ViewHolder) view.getTag();

            gotoBeaconDetailActivity(viewHolder.getBeaconDevice());
        }
    }

    @Override
    public void updateCurrentView() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_BEACON_DETAIL) {
            refreshBeaconList();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The manager is null if creation failed. It is stopped before the listener is removed.
        if (mWinBeaconManager != null) {
            mWinBeaconManager.stop();

            mWinBeaconManager.removeScanListener(mWinBeaconListener);
        }
    }

    private class MyWinBeaconListener implements WinBeaconListener {

        @Override
        public void onFound(WinBeacon beacon) {
        }

        @Override
        public void onChanged(WinBeacon oldBeacon, WinBeacon newBeacon) {
        }

        @Override
        public void onNearestChanged(WinBeacon oldBeacon, WinBeacon newBeacon) {
        }

        @Override
        public void onLost(WinBeacon beacon) {
        }
    }

    /**
     * Builds the key for mHasRequestBeaconMap. BLE beacons use proximity UUID, major and minor
     * appended with no separator; other beacons use the upper-cased MAC, so MACs that differ only
     * in letter case share one entry.
     */
    private String generalBeaconID(WinBeacon beacon) {
        StringBuilder sb = new StringBuilder();
        if (beacon.isBle()) {
            sb.append(beacon.getProximityUuid());
            sb.append(beacon.getMajor());
            sb.append(beacon.getMinor());
        } else {
            sb.append(beacon.getMac().toUpperCase());
        }

        return sb.toString();
    }

}
