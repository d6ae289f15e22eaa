/*
 * Finds BLE devices on Motorola phones by cycling classic Bluetooth discovery and keeping devices
 * whose type string, read by reflection, is "le". startScan registers the receiver, cancels
 * running discovery, clears isStopped and calls doRestart. doRestart starts discovery and queues a
 * forced restart after 20 seconds. A discovery-finished broadcast queues an immediate restart, so
 * scanning repeats until stopScan sets the flag, clears pending messages, cancels discovery and
 * unregisters the receiver. Further reflective helpers call getGattServices on a device, with or
 * without a service UUID.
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

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.UUID;

import net.zenvotro.winbeacon.sdk.ble.BaseBleScanner;
import net.zenvotro.winbeacon.sdk.ble.BluetoothNotSupportException;

@SuppressLint("NewApi")
public class MotoBleCompatScanner extends BaseBleScanner{
	
	public static final String TAG = MotoBleCompatScanner.class.getName();
	
	/**
	 * Message code shared by the 20 s timer and the discovery-finished broadcast.
	 */
	public static final int RESTART_SCAN_ACTION = 1;
	/**
	 * 20,000 ms between forced discovery restarts.
	 */
	public static final long BLE_RESTART_INTERVAL = 1000 * 20;
	
	/**
	 * True only for brand MOTO (case ignored), API level 14 or higher and a loadable
	 * android.bluetooth.BluetoothGattService class; any loading exception gives false.
	 */
	public static boolean isPlatformSupported()
	{
		if(Build.BRAND.equalsIgnoreCase("MOTO") && Build.VERSION.SDK_INT >= 14)
		{
			try 
			{
				Class.forName("android.bluetooth.BluetoothGattService");
				return true;
			}
			catch (Exception e) 
			{
			}
		}
		return false;
	}
	
	/**
	 * Set by stopScan and cleared by startScan; doRestart does nothing while it is set.
	 */
	protected boolean isStopped;
	/**
	 * Bound at construction to the constructing thread's looper; doRestart runs there when
	 * messages arrive.
	 */
	Handler mHanlder = new MyHandler(this);
	
	public static class MyHandler extends Handler
	{
		
		/**
		 * A weak reference, so pending delayed messages do not hold the scanner strongly.
		 */
		WeakReference<MotoBleCompatScanner> mRef;
		
		MyHandler(MotoBleCompatScanner ref)
		{
			mRef = new WeakReference<MotoBleCompatScanner>(ref);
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
	
	protected Context mContext;
	protected BluetoothAdapter mBluetoothAdapter;
	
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
                    // Short.MIN_VALUE stands in when the intent carries no RSSI extra.
                    short btRSSI = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                    // Only devices reported as "le" are passed on; all others found by discovery
                    // are dropped.
                    if(isBleDevice(btDevice))
                    	processBleDeviceInfo(btDevice, btRSSI, null);
            	}
            }
        }
	};

	@SuppressLint("NewApi")
	public MotoBleCompatScanner(Context context) throws Exception 
	{
		mContext = context;

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) 
        	throw new BluetoothNotSupportException();
	}
	
	protected boolean isBleDevice(BluetoothDevice device)
	{
		// Comparison ignores case, so "LE" and "le" both match; a failed lookup returns "", which
		// does not match.
		return getBluetoothDeviceType(device).equalsIgnoreCase("le");
	}

	/**
	 * Looks up a no-argument getBluetoothDeviceType method on BluetoothDevice at run time; any
	 * lookup or invocation exception is printed and "" is returned.
	 */
	protected String getBluetoothDeviceType(BluetoothDevice device)
	{
		String deviceType = "";
		try 
		{
			Method method = BluetoothDevice.class.getDeclaredMethod("getBluetoothDeviceType", (Class<?>[])null);
			deviceType = (String)method.invoke(device, (Object[])null);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return deviceType;
	}
	
	/**
	 * Calls a no-argument getGattServices method by reflection. Any exception, including a null
	 * result failing to unbox, is printed and gives false.
	 */
	protected boolean getGattServices(BluetoothDevice device)
	{
		boolean ret = false;
		try 
		{
			Method method = BluetoothDevice.class.getDeclaredMethod("getGattServices", (Class<?>[])null);
			ret = (Boolean)method.invoke(device, (Object[])null);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Same as the no-argument form but passes uuid to a getGattServices(UUID) method; failures
	 * give false.
	 */
	protected boolean getGattServices(BluetoothDevice device,  UUID uuid)
	{
		boolean ret = false;
		try 
		{
			Method method = BluetoothDevice.class.getDeclaredMethod("getGattServices", new Class[]{UUID.class});
			ret = (Boolean)method.invoke(device, uuid);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Returns false, without scheduling, when stopped or when startDiscovery fails. On success it
	 * replaces any queued restart with one 20 s away, so only one timer is pending at a time.
	 */
	public boolean doRestart()
	{
		if(!isStopped)
		{
			try 
			{
				// 100 ms pause before each discovery start; interruption is printed and ignored.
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
	
	@Override
	protected boolean startScan(UUID[] serviceUuids) 
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		// Registering before starting discovery ensures its found and finished broadcasts reach
		// the receiver.
		mContext.registerReceiver(mBluetoothScanBroadcastReceiver, filter);
		mBluetoothAdapter.cancelDiscovery();
		isStopped = false;
		return doRestart();
	}

	@Override
	protected void stopScan() 
	{
		// Set before removing messages so a restart already in progress exits early.
		isStopped = true;
		mHanlder.removeMessages(RESTART_SCAN_ACTION);
		mBluetoothAdapter.cancelDiscovery();
		try
		{
			// Throws if the receiver is not registered, for example on a repeated stopScan; the
			// exception is printed and ignored.
			mContext.unregisterReceiver(mBluetoothScanBroadcastReceiver);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
