/*
 * Wraps a single GATT connection to a BLE device and serializes its reads and writes with one busy
 * flag. connect opens or reopens the connection and installs the caller's callback, and the
 * internal callback forwards every event to it. Services must be discovered before they are looked
 * up. Each read or write is refused while an earlier one is outstanding. The flag is set before a
 * request, cleared at once if the platform rejects it, and otherwise cleared when the matching
 * callback arrives. waitIdle polls the flag so callers can block between operations.
 */
package net.zenvotro.winbeacon.sdk.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * BluetoothGatt API包装器
 * 
 *
 */
@TargetApi(18)
public class BluetoothGattWrapper {

	public static final String TAG = BluetoothAdapter.class.getSimpleName();

	private BluetoothManager mBluetoothManager = null;
	private BluetoothAdapter mBtAdapter = null;
	private BluetoothGatt mBluetoothGatt = null;
	private Context mContext;
	/**
	 * Volatile because it is set on the caller's thread and cleared on the GATT callback thread.
	 */
	private volatile boolean mBusy = false;
	/**
	 * Null until connect takes the new-device path.
	 */
	BluetoothGattCallback mExternBluetoothGattCallback;
	private String mBluetoothDeviceAddress;

	BluetoothGattCallback mWrapBluetoothGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Connection events are dropped once close has released the held connection.
			if (mBluetoothGatt != null && mExternBluetoothGattCallback != null) {
				mExternBluetoothGattCallback.onConnectionStateChange(gatt, status, newState);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (mExternBluetoothGattCallback != null) {
				mExternBluetoothGattCallback.onServicesDiscovered(gatt, status);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (mExternBluetoothGattCallback != null) {
				mExternBluetoothGattCallback.onCharacteristicChanged(gatt, characteristic);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Cleared before forwarding, so the caller can issue its next request from inside this
			// callback.
			mBusy = false;
			if (mExternBluetoothGattCallback != null) {
				mExternBluetoothGattCallback.onCharacteristicRead(gatt, characteristic, status);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			mBusy = false;
			if (mExternBluetoothGattCallback != null) {
				mExternBluetoothGattCallback.onCharacteristicWrite(gatt, characteristic, status);
			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			mBusy = false;
			if (mExternBluetoothGattCallback != null) {
				mExternBluetoothGattCallback.onDescriptorRead(gatt, descriptor, status);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			mBusy = false;
			if (mExternBluetoothGattCallback != null) {
				mExternBluetoothGattCallback.onDescriptorWrite(gatt, descriptor, status);
			}
		}

	};

	/**
	 * Throws when the system has no Bluetooth manager or adapter.
	 */
	public BluetoothGattWrapper(Context context) throws Exception {
		mContext = context;

		mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		if (mBluetoothManager == null) {
			throw new BluetoothNotSupportException();
		}

		mBtAdapter = mBluetoothManager.getAdapter();
		if (mBtAdapter == null) {
			throw new BluetoothNotSupportException();
		}
	}

	/**
	 * Returns false for a null address or when the device is not fully disconnected. True means
	 * only that an attempt started; the outcome arrives in onConnectionStateChange.
	 * getRemoteDevice throws IllegalArgumentException for a malformed address.
	 */
	public boolean connect(final String address, BluetoothGattCallback callback) {
		boolean ret = true;

		if (mBtAdapter == null || address == null) {
			ret = false; // BluetoothAdapter not initialized or unspecified address.
			return ret;
		}

		BluetoothDevice device = mBtAdapter.getRemoteDevice(address);

		int connState = mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
		if (connState != BluetoothProfile.STATE_DISCONNECTED) {
			ret = false;
			return ret;
		}
		// Resets the flag so a request left pending on an earlier connection does not block new
		// ones.
		mBusy = false;

		// Previously connected device. Try to reconnect.
		if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			if (!mBluetoothGatt.connect()) {
				ret = false;
			}
		} else {

			if (device == null) {
				ret = false;
			} else {
				mExternBluetoothGattCallback = callback;

				// Releases any previous connection before opening one to a new device.
				close();
				// autoConnect false requests a direct connection attempt.
				mBluetoothGatt = device.connectGatt(mContext, false, mWrapBluetoothGattCallback);

				mBluetoothDeviceAddress = address;
			}
		}
		return ret;
	}

	/**
	 * True only while a connection object is held and no request is outstanding.
	 */
	public boolean checkGatt() {
		return (mBtAdapter != null && mBluetoothGatt != null && !mBusy);
	}

	/**
	 * Returns nothing, so a call refused because the wrapper is busy goes unnoticed by the caller.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic c) {
		if (checkGatt()) {
			mBusy = true;
			if (!mBluetoothGatt.readCharacteristic(c)) {
				mBusy = false;
			}
		}
	}

	/**
	 * Replaces the characteristic's value with the single byte before writing.
	 */
	public boolean writeCharacteristic(BluetoothGattCharacteristic c, byte b) {
		boolean ret = false;
		if (checkGatt()) {
			byte[] val = new byte[1];
			val[0] = b;
			c.setValue(val);
			mBusy = true;
			ret = mBluetoothGatt.writeCharacteristic(c);
			if (!ret) {
				mBusy = false;
			}
		}
		return ret;
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic c, boolean b) {
		boolean ret = false;
		if (checkGatt()) {
			byte[] val = new byte[1];
			// true is sent as {0x01}, false as {0x00}.
			val[0] = (byte) (b ? 0x01 : 0x00);
			c.setValue(val);
			mBusy = true;
			ret = mBluetoothGatt.writeCharacteristic(c);
			if (!ret) {
				mBusy = false;
			}
		}
		return ret;
	}

	/**
	 * The caller must set the characteristic's value beforehand.
	 */
	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		boolean ret = false;
		if (checkGatt()) {
			mBusy = true;
			ret = mBluetoothGatt.writeCharacteristic(characteristic);
			if (!ret) {
				mBusy = false;
			}
		}
		return ret;
	}

	public boolean readDescriptor(BluetoothGattDescriptor descriptor) {
		boolean ret = false;
		if (checkGatt()) {
			mBusy = true;
			ret = mBluetoothGatt.readDescriptor(descriptor);
			if (!ret) {
				mBusy = false;
			}
		}
		return ret;
	}

	public boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
		boolean ret = false;
		if (checkGatt()) {
			mBusy = true;
			ret = mBluetoothGatt.writeDescriptor(descriptor);
			if (!ret) {
				mBusy = false;
			}
		}
		return ret;
	}

	public int getNumServices() {
		// Stays 0 until discoverServices has completed.
		return mBluetoothGatt == null ? 0 : mBluetoothGatt.getServices().size();
	}

	public BluetoothGattService getSupportedGattService(UUID uuid) {
		BluetoothGattService service = null;
		if (mBluetoothGatt != null) {
			service = mBluetoothGatt.getService(uuid);
		}
		return service;
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
	}

	/**
	 * Changes local notification first, then writes the client configuration descriptor to the
	 * device; only that write marks the wrapper busy. If the characteristic lacks the descriptor,
	 * the local change stays and false is returned.
	 */
	public boolean setCharacteristicNotification(BluetoothGattCharacteristic ch, boolean enable) {
		boolean ret = false;
		if (checkGatt()) {
			if (mBluetoothGatt.setCharacteristicNotification(ch, enable)) {
				BluetoothGattDescriptor clientConfig = ch.getDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG);
				if (clientConfig != null) {
					if (enable) {
						clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					} else {
						clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
					}
					mBusy = true;
					ret = mBluetoothGatt.writeDescriptor(clientConfig);
					if (!ret) {
						mBusy = false;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Reads the cached descriptor value without asking the device, and returns false while busy.
	 */
	public boolean isNotificationEnabled(BluetoothGattCharacteristic ch) {
		boolean ret = false;
		if (checkGatt()) {
			BluetoothGattDescriptor clientConfig = ch.getDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG);
			if (clientConfig != null) {
				if (Arrays.equals(clientConfig.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Acts on the held connection; the address only serves to check the connection state. The
	 * connection object is kept, so a later connect to the same address can reconnect.
	 */
	public void disconnect(String address) {

		if (mBtAdapter == null) {
			return; // BluetoothAdapter not initialized
		}

		BluetoothDevice device = mBtAdapter.getRemoteDevice(address);

		int connState = mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
		if (mBluetoothGatt == null || connState == BluetoothProfile.STATE_DISCONNECTED) {
			return;
		}
		mBluetoothGatt.disconnect();
	}

	public boolean discoverServices() {
		return (mBluetoothGatt == null) ? false : mBluetoothGatt.discoverServices();
	}

	/**
	 * After this, connect to any address takes the new-connection path.
	 */
	public void close() {

		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/**
	 * Counts every GATT-connected device on the system, not just this one; 0 when no connection is
	 * held.
	 */
	public int numConnectedDevices() {
		int ret = 0;
		if (mBluetoothGatt != null) {
			List<BluetoothDevice> devList = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
			ret = devList.size();
		}
		return ret;
	}

	public BluetoothGatt getBtGatt() {
		return mBluetoothGatt;
	}

	public BluetoothManager getBtManager() {
		return mBluetoothManager;
	}

	public String getBtDeviceAddress() {
		return mBluetoothDeviceAddress;
	}

	/**
	 * Polls in 10 ms steps; with i = 100 it checks at most 9 times, about 90 ms, and returns true
	 * only if the busy flag cleared in that time.
	 */
	public boolean waitIdle(int i) {
		i /= 10;
		while (--i > 0) {
			if (mBusy) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}
		return i > 0 ? true : false;
	}
}
