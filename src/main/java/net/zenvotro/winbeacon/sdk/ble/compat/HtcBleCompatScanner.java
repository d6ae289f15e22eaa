/*
 * Finds BLE devices on HTC phones by running classic Bluetooth discovery over and over and keeping
 * only devices whose HTC BleAdapter type marks them as BLE. startScan registers the receiver,
 * cancels any running discovery, clears isStopped and calls doRestart. doRestart starts discovery
 * and schedules another restart through the handler 20 seconds later. A discovery-finished
 * broadcast posts an immediate restart, so discovery keeps cycling until stopScan sets isStopped,
 * drops queued restarts, cancels discovery and unregisters the receiver. Matching devices go to
 * processBleDeviceInfo without a scan record.
 */
package net.zenvotro.winbeacon.sdk.ble.compat;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.htc.android.bluetooth.le.gatt.BleAdapter;

import java.lang.ref.WeakReference;
import java.util.UUID;

import net.zenvotro.winbeacon.sdk.ble.BaseBleScanner;
import net.zenvotro.winbeacon.sdk.ble.BluetoothNotSupportException;

@SuppressLint("NewApi")
public class HtcBleCompatScanner extends BaseBleScanner {
	
	public static final String TAG = HtcBleCompatScanner.class.getName();
	
	/**
	 * Message code used both by the periodic restart timer and by the discovery-finished
	 * broadcast.
	 */
	public static final int RESTART_SCAN_ACTION = 1;
	/**
	 * 1000 * 20 = 20,000 ms; each successful doRestart forces another restart after this delay
	 * even if no finished broadcast arrives.
	 */
	public static final long BLE_RESTART_INTERVAL = 1000 * 20;
	
	/**
	 * True only when the brand is HTC (case ignored), the API level is 14 or higher and the HTC
	 * BleAdapter class loads; a loading failure is swallowed and gives false.
	 */
	public static boolean isPlatformSupported()
	{
		if(Build.BRAND.equalsIgnoreCase("HTC") && Build.VERSION.SDK_INT >= 14)
		{
			try 
			{
				Class.forName("com.htc.android.bluetooth.le.gatt.BleAdapter");
				return true;
			}
			catch (Exception e) 
			{
			}
		}
		return false;
	}

	/**
	 * Checked by doRestart, so a restart message handled after stopScan does nothing.
	 */
	protected boolean isStopped;
	/**
	 * Created during construction with no looper argument, so it binds to the constructing
	 * thread's looper; restarts run there.
	 */
	Handler mHanlder = new MyHandler(this);
	
	public static class MyHandler extends Handler
	{
		
		/**
		 * Weak, so queued delayed messages do not keep the scanner strongly reachable.
		 */
		WeakReference<HtcBleCompatScanner> mRef;
		
		MyHandler(HtcBleCompatScanner ref)
		{
			mRef = new WeakReference<HtcBleCompatScanner>(ref);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{
				case RESTART_SCAN_ACTION:
				{
					mRef.get().doRestart();
				}
					
			}
		}
	}
	
	/**
	 * Registered by startScan and removed by stopScan.
	 */
	BroadcastReceiver mBluetoothScanBroadcastReceiver = new BroadcastReceiver()
	{

        @Override
        public void onReceive(Context context, Intent intent) 
        {
            final String action = intent.getAction();
            if(action != null)
            {
            	if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED))
            	{
            		
            	}
            	else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
            	{
            		//restart
            		mHanlder.sendEmptyMessageDelayed(RESTART_SCAN_ACTION, 0);
            	}
            	else if(action.equals(BluetoothDevice.ACTION_FOUND))
            	{
            		BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Falls back to Short.MIN_VALUE when the intent has no RSSI extra.
                    short btRSSI = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                    // only device types 2 and 3 are handled as BLE devices
                    if(BleAdapter.getDeviceType(btDevice) == 2 || BleAdapter.getDeviceType(btDevice) == 3)
                    	processBleDeviceInfo(btDevice, btRSSI, null);
            	}
            }
        }
	};
	
	
	protected Context mContext;
	protected BluetoothAdapter mBluetoothAdapter;

	@SuppressLint("NewApi")
	public HtcBleCompatScanner(Context context) throws Exception 
	{
		mContext = context;

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) 
        	throw new BluetoothNotSupportException();
	}


	/**
	 * Returns false and schedules nothing once stopped or when startDiscovery fails. On success,
	 * any queued restart is removed before a new one is queued 20 s ahead, so at most one timer
	 * stays pending. For example, a finished broadcast posts a 0 ms message, doRestart runs, and
	 * the timer is reset to 20 s.
	 */
	public boolean doRestart()
	{
		if(!isStopped)
		{
			try 
			{
				// An interrupted pause is only printed; discovery is still started.
				Thread.sleep(100);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			if(mBluetoothAdapter.startDiscovery())
			{
				mHanlder.removeMessages(RESTART_SCAN_ACTION);
				mHanlder.sendEmptyMessageDelayed(RESTART_SCAN_ACTION, BLE_RESTART_INTERVAL);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * serviceUuids is not used; filtering is by device type only.
	 */
	@Override
	protected boolean startScan(UUID[] serviceUuids) 
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		// The receiver is registered before discovery starts so its broadcasts are not missed.
		mContext.registerReceiver(mBluetoothScanBroadcastReceiver, filter);
		mBluetoothAdapter.cancelDiscovery();
		isStopped = false;
		return doRestart();
	}

	@Override
	protected void stopScan() 
	{
		// The flag is set first so a restart already being handled returns early.
		isStopped = true;
		mHanlder.removeMessages(RESTART_SCAN_ACTION);
		mBluetoothAdapter.cancelDiscovery();
		try
		{
			// unregisterReceiver throws when the receiver is not registered, for example on a
			// second stopScan; that exception is printed and ignored.
			mContext.unregisterReceiver(mBluetoothScanBroadcastReceiver);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
