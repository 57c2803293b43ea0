/*
 * Lazily created singleton; init must run before the other methods because they read the adapter
 * and context it stores. All scan control runs on one main-thread Handler: scanLeDevice re-posts
 * itself there, and the stop timer and result delivery run there too. Listeners sit in a
 * CopyOnWriteArrayList, so they can be added or removed during a notification loop.
 */
package com.zenvovio.ble.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zenvovio.ble.entity.BleDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one BLE scanner. A scan runs for SCAN_PERIOD and then ends with onFinish; every
 * result is reported to the listeners with onFind on the main thread. Starting a scan while one
 * runs starts it over.
 */
public class BleScanTool {

	/**
	 * Scan length in milliseconds (10 s).
	 */
	private static final long SCAN_PERIOD = 10000;

	private static BleScanTool instance;

	private Context mContext;

	private BluetoothAdapter mBluetoothAdapter;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final List<ScanDeviceListener> listeners = new CopyOnWriteArrayList<ScanDeviceListener>();

	public interface ScanDeviceListener {
		void onFind(BleDevice device);

		void onFinish();
	}

	public static synchronized BleScanTool getInstance() {
		if (instance == null) {
			instance = new BleScanTool();
		}
		return instance;
	}

	public void init(Context context) {
		// The singleton keeps the application context, so it holds on to no activity.
		mContext = context.getApplicationContext();
		BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		// getAdapter returns null on a device without Bluetooth; the is* checks test for that.
		mBluetoothAdapter = manager.getAdapter();
	}

	public boolean isMoreThanAndroid4_3() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public boolean isSupportBLE() {
		return mBluetoothAdapter != null
				&& mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public boolean isBluetoothOpen() {
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	public BluetoothAdapter getBluetoothAdapter() {
		return mBluetoothAdapter;
	}

	public void addScanDeviceListener(ScanDeviceListener listener) {
		// The contains check keeps a listener from being told twice about each event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeScanDeviceListener(ScanDeviceListener listener) {
		listeners.remove(listener);
	}

	public void clearScanDeviceListener() {
		listeners.clear();
	}

	/** Starts (true) or stops (false) a scan; callable from any thread. */
	public void scanLeDevice(final boolean enable) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					scanLeDevice(enable);
				}
			});
			return;
		}
		// Cancels the pending timer so a restart gets a full period; a manual stop (false)
		// therefore ends without onFinish.
		mHandler.removeCallbacks(stopScan);
		BluetoothLeScanner scanner = mBluetoothAdapter == null ? null : mBluetoothAdapter.getBluetoothLeScanner();
		// getBluetoothLeScanner returns null while Bluetooth is off, so the call quietly does
		// nothing.
		if (scanner == null) {
			return;
		}
		// Stopping first turns a second start into a restart.
		scanner.stopScan(scanCallback);
		if (enable) {
			// The timer is posted before the scan starts, so every started scan has its stop
			// scheduled.
			mHandler.postDelayed(stopScan, SCAN_PERIOD);
			scanner.startScan(scanCallback);
		}
	}

	private final Runnable stopScan = new Runnable() {
		@Override
		public void run() {
			// Only posted after scanLeDevice found an adapter, so mBluetoothAdapter is set here.
			BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
			if (scanner != null) {
				scanner.stopScan(scanCallback);
			}
			for (ScanDeviceListener listener : listeners) {
				listener.onFinish();
			}
		}
	};

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			ScanRecord record = result.getScanRecord();
			// The device is built on the scan callback's thread and delivered on the main thread;
			// its name may be null.
			final BleDevice device = new BleDevice(result.getDevice().getName(), result.getDevice().getAddress(),
					result.getRssi(), record == null ? null : record.getBytes());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (ScanDeviceListener listener : listeners) {
						listener.onFind(device);
					}
				}
			});
		}
	};
}
