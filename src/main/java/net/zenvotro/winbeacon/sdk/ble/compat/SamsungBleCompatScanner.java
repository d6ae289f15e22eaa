/*
 * Scans for BLE devices on Samsung phones through the Samsung GATT SDK. The constructor asks for a
 * profile proxy. When the service connects, the listener stores the BluetoothGatt and registers
 * mGattCallbacks, whose onScanResult passes device, RSSI and raw scan record to
 * processBleDeviceInfo. startScan and stopScan do nothing until that proxy has arrived.
 */
package net.zenvotro.winbeacon.sdk.ble.compat;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.samsung.android.sdk.bt.gatt.BluetoothGatt;
import com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;

import java.util.UUID;

import net.zenvotro.winbeacon.sdk.ble.BaseBleScanner;
import net.zenvotro.winbeacon.sdk.ble.BluetoothNotSupportException;

@SuppressLint("NewApi")
public class SamsungBleCompatScanner extends BaseBleScanner {
	
	public static final String TAG = SamsungBleCompatScanner.class.getName();
	
	/**
	 * True for brand Samsung (case ignored) on API level 17 or higher; unlike the other scanners,
	 * no SDK class is checked.
	 */
	public static boolean isPlatformSupported()
	{
		if(Build.BRAND.equalsIgnoreCase("Samsung") && Build.VERSION.SDK_INT > 16)
			return true;
		return false;
	}
	
	protected Context mContext;
    protected BluetoothAdapter mBluetoothAdapter;
	/**
	 * Null until onServiceConnected delivers the proxy, which happens some time after
	 * construction.
	 */
	protected BluetoothGatt mBluetoothGatt;
	
	BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback()
	{

        @Override
        public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) 
        {
            processBleDeviceInfo(device, rssi, scanRecord);
        }
           
        @Override
        public void onAppRegistered(int status) 
        {
        }
    };
    
	// profile 7 is the GATT profile
	private BluetoothProfile.ServiceListener mProfileServiceListener =
            new BluetoothProfile.ServiceListener() 
	{
            public void onServiceConnected(int profile, BluetoothProfile proxy) 
            {
                if (profile == 7) 
                {
                    // Registering the callbacks here is what routes later scan results to
                    // processBleDeviceInfo.
                    mBluetoothGatt = (BluetoothGatt) proxy;

                    mBluetoothGatt.registerApp(mGattCallbacks);
                }
            }
            public void onServiceDisconnected(int profile) 
            {
                if (profile == 7) 
                {
                    mBluetoothGatt.unregisterApp();
                }
            }
	};
	
	@SuppressLint("NewApi")
	public SamsungBleCompatScanner(Context context) throws Exception
	{
		mContext = context;

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        if (mBluetoothAdapter == null) 
        	throw new BluetoothNotSupportException();

        // A true result only means the proxy request was accepted; mBluetoothGatt is set later by
        // the listener.
        if(!BluetoothGattAdapter.getProfileProxy(mContext, mProfileServiceListener, 7))
            throw new BluetoothNotSupportException();
	}
	
	/**
	 * Always delegates to the base start with true.
	 */
	@Override
	public boolean start()
	{
		return super.start(true);
	}

	/**
	 * Returns false if the proxy has not connected yet or the pause is interrupted. Otherwise it
	 * stops any running scan, blocks the calling thread for 1 s, and then scans for serviceUuids
	 * when given or for all devices when null.
	 */
	@Override
	public boolean startScan(UUID[] serviceUuids) 
	{
		boolean ret = false;
		if(mBluetoothAdapter != null &&  mBluetoothGatt != null)
		{
			mBluetoothGatt.stopScan();
			try 
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e) 
			{
				// Restores the interrupt flag and gives up without starting a scan.
				Thread.currentThread().interrupt();
				return ret;
			}
			if(serviceUuids != null)
				ret = mBluetoothGatt.startScan(serviceUuids);
			else
				ret = mBluetoothGatt.startScan();
		}
		return ret;
	}

	@Override
	public void stopScan() 
	{
		// Does nothing before the proxy connects.
		if(mBluetoothAdapter != null &&  mBluetoothGatt != null)
		{
			mBluetoothGatt.stopScan();
		}
	}
}
