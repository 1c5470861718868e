package com.dradelio.glyph.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import com.dradelio.glyph.Settings;
import com.dradelio.glyph.model.Glyph;
import com.dradelio.libdroid.tools.ByteArrayUtils;

public final class DeviceEnumerator {
	
	//
	// Enumerations
	//
	
	/**
	 * Status of device discovery
	 */
	public enum Status
	{
		/** Discovery complete. */
		BluetoothDiscoveryCompleted,
		/** Discovery failed for some other reason. */
		BluetoothDiscoveryFailed,
		/** Discovery won't work on this device, because there is no Bluetooth adapter. */
		BluetoothIsMissing,
		/** Discovery would work on this device, but BT is currently turned off. */
		BluetoothIsOff,
	}
	
	//
	// Interfaces
	//
	
	public interface Delegate {
		
		void onDiscoveryCompleted(Status status);
		
		void onDeviceFound(Glyph device);
		
	}
	
	//
	// Fields
	//
	
	private static final String TAG = DeviceEnumerator.class.getSimpleName();
	
	private static final long BLE_DISCOVERY_TIMEOUT = 5000;
	
	private static final String SERVICE_UUID = "cd5d0ba07c1611e5a8370800200c9a66";
	/**
	 * Holds the UUID bytes in reverse order so they can be matched directly against raw
	 * advertisement bytes, which carry 128-bit UUIDs least significant byte first.
	 */
	private static final byte[] SERVICE_UUID_RAW =
			ByteArrayUtils.reverse(ByteArrayUtils.fromString(SERVICE_UUID));
	
	private final Handler handler = new Handler();
	
	/**
	 * Ends a scan after the timeout and reports it as a normal completion, so a timeout is the
	 * usual way a scan finishes.
	 */
	private final Runnable bleScanStopRunnable = new Runnable() {
		@Override
		public void run() {
			stopDiscovery();
			onCompletion(Status.BluetoothDiscoveryCompleted);
		}
	};
	
	private boolean discovering = false;
	
	private BluetoothAdapter adapter;
	private BleCallback bleCallback;
	private final Delegate delegate;
	
	//
	// Methods
	//
	
	public DeviceEnumerator(final Delegate delegate) {
		
		this.delegate = delegate;
		
	}
	
	/**
	 * Start enumerating for nearby Bluetooth devices.  Devices will be returned one-by-one in
	 * Delegate.onDeviceFound, and you will be notified of discovery completion with a call to
	 * Delegate.onDiscoveryCompleted.
	 */
	public void startDiscovery() {
		
		if (adapter == null) {
			adapter = BluetoothAdapter.getDefaultAdapter();
		}
		if (adapter == null) {
			// This device doesn't support Bluetooth.
			onCompletion(Status.BluetoothIsMissing);
		} else if (adapter.getState() != BluetoothAdapter.STATE_ON) {
			// Discovery cannot proceed if Bluetooth is turned off.
			onCompletion(Status.BluetoothIsOff);
		} else {
			try {
				if (bleCallback == null) {
					bleCallback = new BleCallback();
				}
				// A call while a scan is already running does not restart the scan but posts
				// another timeout, so more than one timeout can be pending until stopDiscovery
				// clears them all.
				if (!discovering) {
					discovering = adapter.startLeScan(bleCallback);
				}
				if (discovering) {
					Log.d(TAG, "BLE Discovery Started");
					handler.postDelayed(bleScanStopRunnable, BLE_DISCOVERY_TIMEOUT);
				}
			} catch (Exception ex) {
				Log.d(TAG, "Exception while starting BLE Scan", ex);
			}
			// A failed start, whether startLeScan returned false or threw, is reported as
			// BluetoothDiscoveryFailed.
			if (!discovering) {
				Log.d(TAG, "Error Starting BLE Scan");
				onCompletion(Status.BluetoothDiscoveryFailed);
			}
		}
		
	}
	
	/**
	 * Stop previously started discovery.
	 */
	public void stopDiscovery() {
		
		// Does nothing unless a scan is running; the flag stays set if stopLeScan throws.
		if (adapter != null && bleCallback != null && discovering) {
			handler.removeCallbacks(bleScanStopRunnable);
			try {
				adapter.stopLeScan(bleCallback);
				discovering = false;
				Log.d(TAG, "BLE Discovery Stopped");
			} catch (Exception ex) {
				Log.d(TAG, "Error Stopping BLE Scan", ex);
			}
		}
		
	}
	
	public boolean isDiscovering() {
		
		return discovering;
		
	}
	
	//
	// Private methods
	//
	
	private void onCompletion(final Status status) {
		
		if (delegate != null) {
			delegate.onDiscoveryCompleted(status);
		}
		
	}
	
	private void onDiscovery(final BluetoothDevice btDevice, final int rssi,
			final byte[] scanRecord) {
		
		final Glyph device = new Glyph(btDevice);
		
		device.setRssi((short) rssi);
		
		// Every result is handed to the delegate, duplicates included, and when filtering is on
		// only records that contain the service UUID bytes get through.
		if (isAcceptable(device, scanRecord) && delegate != null) {
			delegate.onDeviceFound(device);
		}
		
	}
	
	private boolean isAcceptable(final Glyph device, final byte[] scanRecord) {
		
		return !Settings.isDeviceFilteringEnabled()
				|| ByteArrayUtils.contains(scanRecord, SERVICE_UUID_RAW);
		
	}
	
	//
	// Classes
	//
	
	/**
	 * BLE Scan Callback class that delegates back to DeviceEnumerator
	 */
	private final class BleCallback implements BluetoothAdapter.LeScanCallback {
		
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			
			// Scan callbacks can arrive off the handler's thread, so each result is posted to the
			// handler before the delegate sees it.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					onDiscovery(device, rssi, scanRecord);
				}
				
			});
			
		}
		
	}
	
}
