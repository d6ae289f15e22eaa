/*
 * Scans for beacons, lists the BLE ones, and reads each listed beacon's battery level over GATT,
 * one connection at a time. updateBeaconsList refills the adapter and the queue mBeaconBuffered.
 * beginOneBeaconRead polls one beacon and connects to it. The GATT callbacks post messages to
 * MyReadBatteryHandler, which steps through connect, service discovery and the read, then calls
 * releaseGattWrapper, and that schedules the next poll. mBeaconGattWrapper is the state the chain
 * shares: it is non-null while a connection is in progress and null when idle. A scan runs for
 * SCAN_PERIOD after the title bar's right button is tapped.
 */
package elvonex.net.zenvotro.wincrm.frame.beaconmgr;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import net.zenvotro.winbeacon.sdk.WinBeacon;
import net.zenvotro.winbeacon.sdk.WinBeaconManager;
import net.zenvotro.winbeacon.sdk.ble.BluetoothGattWrapper;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceLoader;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseFVViewv;

public class FCBeaconHardwareInfoMgrFVView extends ResourceDownloaderBaseFVViewv {
    public static final String TAG = FCBeaconHardwareInfoMgrFVView.class
            .getSimpleName();
    /**
     * Message codes for MyReadBatteryHandler: arg1 carries the connection state or GATT status,
     * and arg2 carries the battery level on a successful read.
     */
    public static final int OBTAIN_BATTERY_CONNECT_WHAT = 1;
    public static final int OBTAIN_BATTERY_REQUEST_SERVICE_WHAT = 2;
    public static final int OBTAIN_BATTERY_READ_CHARACTER_WHAT = 3;
    private ListView mWinBeaconListView;
    private WinBeaconManager mBeaconManager;
    /**
     * Shown for the length of a scan; the delayed stop in scanLeDevice updates the list only while
     * this dialog is still showing.
     */
    ProgressDialog mProgressDialog;
    private MyBeaconsListAdapter mWinBeaconListAdapter;
    private Handler mHandler;
    /**
     * Beacons still waiting for a battery read; cleared and refilled on each list update, and
     * drained by beginOneBeaconRead.
     */
    private Queue<WinBeacon> mBeaconBuffered = new LinkedBlockingQueue<WinBeacon>();
    private View mTotalView;
    /**
     * Beacon polled for the current connection; updateBatteryLevel writes the level against this
     * beacon.
     */
    private WinBeacon mReadingBeacon;
    /**
     * The only open connection. Null means idle, and the callbacks drop any event that arrives
     * while it is null.
     */
    private BluetoothGattWrapper mBeaconGattWrapper;
    private MyReadBatteryHandler mReadBatteryHandler;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static class MyReadBatteryHandler extends Handler {
        private WeakReference<FCBeaconHardwareInfoMgrFVView> mRef;

        public MyReadBatteryHandler(FCBeaconHardwareInfoMgrFVView ref) {
            mRef = new WeakReference<FCBeaconHardwareInfoMgrFVView>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OBTAIN_BATTERY_CONNECT_WHAT:
                    BluetoothGattWrapper wrapper = (BluetoothGattWrapper) msg.obj;
                    // arg1 is the newState value passed to onConnectionStateChange.
                    if (msg.arg1 == BluetoothGatt.STATE_CONNECTED) {
                        Log.d(TAG, "connected to " + wrapper.getBtDeviceAddress());
                        // The outcome arrives later through onServicesDiscovered as an
                        // OBTAIN_BATTERY_REQUEST_SERVICE_WHAT message.
                        boolean isSuccess = wrapper.discoverServices();

                        if (isSuccess) {
                            Log.d(TAG, "init discoverServices OK");
                        } else {
                            Log.d(TAG, "init discoverServices Failed");
                        }
                    } else if (msg.arg1 == BluetoothGatt.STATE_DISCONNECTED) {
                        Log.d(TAG, "disconnected to " + wrapper.getBtDeviceAddress());
                        // A disconnect of the open connection releases it, which moves the chain on
                        // to the next queued beacon.
                        if (wrapper == mRef.get().mBeaconGattWrapper) {
                            mRef.get().releaseGattWrapper();
                        }
                    }
                    break;
                case OBTAIN_BATTERY_REQUEST_SERVICE_WHAT:
                    wrapper = (BluetoothGattWrapper) msg.obj;
                    // Here arg1 is the discovery status.
                    if (msg.arg1 == BluetoothGatt.GATT_SUCCESS) {
                        Log.d(TAG, "onServicesDiscovered " + wrapper.getBtDeviceAddress());
                        // Battery service and its battery level characteristic
                        BluetoothGattService mservice = wrapper
                                .getSupportedGattService(UUID
                                        .fromString("0000180F-0000-1000-8000-00805F9B34FB"));
                        // A missing service yields a null characteristic, so both cases end in the
                        // same release branch below.
                        BluetoothGattCharacteristic characteristic = mservice == null ? null : mservice
                                .getCharacteristic(UUID
                                        .fromString("00002A19-0000-1000-8000-00805F9B34FB"));
                        if (characteristic == null) {
                            Toast.makeText(mRef.get().mActivity, "CharacteristicRead not Battery Level", Toast.LENGTH_SHORT)
                                    .show();
                            mRef.get().releaseGattWrapper();
                        } else {
                            // The value comes back through onCharacteristicRead as an
                            // OBTAIN_BATTERY_READ_CHARACTER_WHAT message.
                            wrapper.readCharacteristic(characteristic);
                        }
                    } else {
                        Log.d(TAG, "onServicesDiscovered " + msg.arg1);
                        Toast.makeText(mRef.get().mActivity, "onServicesDiscovered Failed", Toast.LENGTH_SHORT)
                                .show();
                        mRef.get().releaseGattWrapper();
                    }
                    break;
                case OBTAIN_BATTERY_READ_CHARACTER_WHAT:
                    wrapper = (BluetoothGattWrapper) msg.obj;
                    if (msg.arg1 == BluetoothGatt.GATT_SUCCESS) {
                        mRef.get().updateBatteryLevel(wrapper, msg.arg2);
                    } else {
                        Toast.makeText(mRef.get().mActivity, "CharacteristicRead Failed", Toast.LENGTH_SHORT)
                                .show();
                    }
                    // Released whether or not the read succeeded, which is what moves the chain on
                    // to the next queued beacon.
                    mRef.get().releaseGattWrapper();
                    break;
            }
        }
    }


    @Override
    public void onCreate(Activity activity, Bundle args) {
        super.onCreate(activity, args);
        mHandler = new Handler();
        mTotalView = mInflater.inflate(R.layout.acvt_ibeacon_mgr_layout, null);
        mTitleBarView = (TitleBarView) mTotalView.findViewById(R.id.title_bar);
        Button rightBtn = mTitleBarView.getRightButton();
        mWinBeaconListView = (ListView) mTotalView.findViewById(R.id.ibeacon_list);
        mWinBeaconListAdapter = new MyBeaconsListAdapter();
        mWinBeaconListView.setAdapter(mWinBeaconListAdapter);
        rightBtn.setText("刷新");
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(mRefreshOnClickListener);
        mHandler = new Handler();
        // Created on the calling thread's looper, so the GATT steps run on the same thread as the
        // UI updates.
        mReadBatteryHandler = new MyReadBatteryHandler(this);
        // If getInstance throws, mBeaconManager stays null, and the scan and onResume paths then
        // skip all work with the manager.
        try {
            mBeaconManager = WinBeaconManager.getInstance(activity
                    .getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getLayoutView() {
        return mTotalView;
    }

    /**
     * Length of one scan in milliseconds.
     */
    private static final long SCAN_PERIOD = 3000;

    /**
     * With true, shows a non-cancelable dialog, starts scanning and stops SCAN_PERIOD later. With
     * false, stops at once and always refreshes the list.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            if (mBeaconManager != null) {
                mProgressDialog = ProgressDialog.show(mActivity,
                        "",
                        "正在刷新设备", true,
                        false, null);
                mBeaconManager.start();
            }
            // Posted even when there is no manager; the runnable checks again, and it refreshes
            // the list only if the dialog is still up at that time.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (mBeaconManager != null) {
                        mBeaconManager.stop();
                        if (mProgressDialog != null &&
                                mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                            updateBeaconsList();

                        }
                    }
                }
            }, SCAN_PERIOD);
        } else {
            if (mBeaconManager != null) {
                mBeaconManager.stop();
                if (mProgressDialog != null
                        && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                updateBeaconsList();
            }

        }
    }

    View.OnClickListener mRefreshOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            scanLeDevice(true);
        }
    };

    /**
     * Keeps only beacons whose isBle is true and resets every battery slot to -1. For example,
     * three scanned beacons of which two are BLE give two rows showing "fetching" and two queued
     * reads.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void updateBeaconsList() {
        List<WinBeacon> beacons = mBeaconManager.getBeacons();
        List<WinBeacon> supportBeacons = new ArrayList<WinBeacon>();
        if (beacons != null) {
            for (WinBeacon beacon : beacons) {
                if (beacon.isBle()) {
                    supportBeacons.add(beacon);
                }
            }
        }
        mWinBeaconListAdapter.updateDataSet(supportBeacons);
        mWinBeaconListAdapter.notifyDataSetChanged();

        mBeaconBuffered.clear();
        for (WinBeacon beacon : supportBeacons) {

            try {
                mBeaconBuffered.add(beacon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A connection still in progress is dropped, and the release schedules reading from the
        // new queue after 3000 ms; when idle, reading starts after 500 ms instead.
        if (mBeaconGattWrapper != null) {
            releaseGattWrapper();
        } else {
            beginOneBeaconRead();
        }
    }

    /**
     * Polls one beacon after 500 ms. When the queue is empty, nothing is scheduled and the chain
     * stays idle until the next list update.
     */
    private void beginOneBeaconRead() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mReadingBeacon = mBeaconBuffered.poll();
                if (mReadingBeacon != null) {
                    try {
                        mBeaconGattWrapper = new BluetoothGattWrapper(mActivity
                                .getApplicationContext());
                        mBeaconGattWrapper.connect(
                                mReadingBeacon.getMac(), mGattCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        releaseGattWrapper();
                    }
                }
            }
        }, 500);
    }

    /**
     * Forwards each GATT event to MyReadBatteryHandler. The message carries mBeaconGattWrapper as
     * it is when the callback runs, not the gatt argument.
     */
    @SuppressLint("NewApi")
    BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            if (mBeaconGattWrapper != null) {
                Message message = mReadBatteryHandler.obtainMessage(
                        OBTAIN_BATTERY_CONNECT_WHAT, newState, 0,
                        mBeaconGattWrapper);
                mReadBatteryHandler.sendMessage(message);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            if (mBeaconGattWrapper != null) {
                Message message = mReadBatteryHandler.obtainMessage(
                        OBTAIN_BATTERY_REQUEST_SERVICE_WHAT, status, 0,
                        mBeaconGattWrapper);
                mReadBatteryHandler.sendMessage(message);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            if (mBeaconGattWrapper != null) {
                // A failed read is forwarded with its status, so the handler shows a toast and
                // releases the connection.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    Message message = mReadBatteryHandler.obtainMessage(
                            OBTAIN_BATTERY_READ_CHARACTER_WHAT, status, 0, mBeaconGattWrapper);
                    mReadBatteryHandler.sendMessage(message);
                } else if (!characteristic.getUuid().equals(
                        UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB"))) {
                    Toast.makeText(mActivity, "CharacteristicRead not Battery Level", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // The first byte is read as an unsigned 8-bit value (range 0 to 255). For
                    // example, a byte of 0x4B gives 75, shown as "75%".
                    int batteryLevel = characteristic.getIntValue(
                            BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    Message message = mReadBatteryHandler
                            .obtainMessage(OBTAIN_BATTERY_READ_CHARACTER_WHAT,
                                    status, batteryLevel, mBeaconGattWrapper);
                    mReadBatteryHandler.sendMessage(message);
                }
            }
        }
    };

    /**
     * Disconnects and clears the wrapper, then closes it 1000 ms later. The next read is scheduled
     * 3000 ms later, so beacons are about 3.5 s apart including beginOneBeaconRead's 500 ms.
     */
    private void releaseGattWrapper() {
        if (mBeaconGattWrapper != null) {
            // Kept in a local so the delayed close still reaches this wrapper after the field is
            // cleared.
            final BluetoothGattWrapper wrapper = mBeaconGattWrapper;
            if (mBeaconGattWrapper != null) {
                mBeaconGattWrapper.disconnect(mBeaconGattWrapper
                        .getBtDeviceAddress());
            }
            // Cleared right after the disconnect, so late callbacks for this connection are
            // dropped and the 3000 ms check below sees the chain as idle.
            mBeaconGattWrapper = null;
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    wrapper.close();
                }
            }, 1000);
        }
        // Scheduled even when nothing was open, so a release with no connection still resumes
        // polling.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Skipped if another connection was opened during the 3000 ms, so only one read is
                // in progress at a time.
                if (mBeaconGattWrapper == null) {
                    beginOneBeaconRead();
                }
            }
        }, 3000);

    }

    /**
     * Uses mReadingBeacon rather than the wrapper to find the row, then redraws the list.
     */
    private void updateBatteryLevel(BluetoothGattWrapper wrapper, int battery) {

        mWinBeaconListAdapter.updatePower(mReadingBeacon, battery);
        mWinBeaconListAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps two parallel lists of equal length: the beacons, and their battery levels with -1
     * meaning not yet read.
     */
    public class MyBeaconsListAdapter extends BaseAdapter {
        List<WinBeacon> mBeacons;
        List<Integer> mBatteryLevels;

        @Override
        public int getCount() {
            return mBeacons == null ? 0 : mBeacons.size();
        }

        /**
         * A null list leaves mBatteryLevels as it was, but getCount then returns 0, so no row
         * reads it.
         */
        public void updateDataSet(List<WinBeacon> supportBeacons) {
            mBeacons = supportBeacons;
            if (mBeacons != null) {
                mBatteryLevels = new ArrayList<Integer>(mBeacons.size());
                for (int i = 0; i < mBeacons.size(); i++) {
                    mBatteryLevels.add(-1);
                }
            }
        }

        /**
         * Matches by equals and sets every row that matches; it does nothing before the first data
         * set.
         */
        public void updatePower(WinBeacon beacon, int battery) {
            if (mBeacons != null) {
                for (int i = 0; i < mBeacons.size(); i++) {
                    if (beacon.equals(mBeacons.get(i))) {
                        mBatteryLevels.set(i, battery);
                    }
                }
            }
        }

        @Override
        public Object getItem(int position) {
            return mBeacons.get(position);

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is made only when there is no recycled view; otherwise convertView is
            // reused and overwritten.
            if (convertView == null) {
                convertView = new TextView(mActivity.getApplicationContext());
            }
            TextView tv = (TextView) convertView;
            WinBeacon beacon = mBeacons.get(position);
            String showText = " 场ID=" + beacon.getProximityUuid() + "\n";

            showText += " 名字=" + beacon.getName() + "\n";
            showText += " mac地址=" + beacon.getMac() + "\n";
            showText += " 主编号=" + beacon.getMajor() + "  "
                    + "副编号=" + beacon.getMinor() + "  "
                    + "校准功率=" + beacon.getTxPower() + "dbm\n";
            showText += " 信号强度=" + beacon.getRssi() + "dbm  "
                    + "距离=" + String.format("%1$3.2f 米", beacon.getAccuracy());
            // -1 is the placeholder set by updateDataSet, so this row is still waiting for its
            // read.
            if (-1 == mBatteryLevels.get(position)) {
                showText += " 剩余电量：正在获取中";
            } else {
                showText += " 剩余电量=" + mBatteryLevels.get(position) + "%";

            }

            tv.setText(showText);
            tv.setTextColor(Color.BLACK);
            convertView.setTag(beacon);
            return convertView;
        }

    }

    @Override
    public void onShow() {

        super.onShow();
        int loadingstate = mResDownCore.getLoadingState();
        if (loadingstate == ResourceLoader.FINISH && mResObj != null) {
        }
    }

    @Override
    protected void onResourceDownloadSuccess() {
        // The dialog is hidden only when the downloaded resource object is present.
        if (mResObj != null) {
            hideProgressDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // One second after resuming, the list is rebuilt from the manager's current beacons, which
        // also restarts the battery read chain.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mBeaconManager != null) {
                    updateBeaconsList();
                }
            }
        }, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void updateCurrentView() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue is emptied first, so when the poll that releaseGattWrapper schedules runs, it
        // finds no beacon to read.
        mBeaconBuffered.clear();
        releaseGattWrapper();
    }
}
