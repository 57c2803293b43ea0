/*
 * Runs the full update cycle for a connected device and then reconnects to it. start sends the
 * into-OTA command on a background thread until it succeeds, then drops the link; a link lost
 * before that ends the update through onFailed. When the disconnect arrives it scans for the
 * device's update-mode address, which is the original address with its first byte replaced by FF.
 * On a match it opens DfuActivity with itself as callback.
 * Every outcome leads to closeAndReConnect, which scans for the original address and reconnects
 * through BleConnectUtil. The flags isStartOta, isFindDfu and isFindDevice are shared between that
 * thread and the scan callbacks so each phase acts only on its first match.
 */
package com.melvolio.dfu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.zenvovio.ble.callback.BleCallbackListener;
import com.zenvovio.ble.entity.BleDevice;
import com.zenvovio.ble.utils.BleDataHelper;
import com.zenvovio.ble.utils.BleScanTool;
import com.zenvovio.ble.utils.BleServiceManager;
import com.zenvovio.ble.utils.DebugLog;
import com.zenvovio.ble.utils.PreferencesHelper;
import com.zenvovio.ble.utils.ble.BleConnectUtil;
import com.zenvovio.ble.utils.ble.DfuFileDownload;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.dialog.LoadingDialog;

import java.lang.reflect.Method;

/**
 * 开始升级前：
 * 
 * 需要：
 * 
 * 1、当前的service--》BleServiceManager.getBleHelper();
 * 
 * 2、当前的Activity；
 * 
 * 3、升级 文件-->DfuFileDownload.getNewDFUFile();
 * 
 * 
 * @注意 使用该类之前请检查 1、menifest是否有相应的类service. 2、DfuActivity同上.
 */

@SuppressLint("NewApi")
public class DfuUtil implements DfuActivity.OnDfuCallback, BleConnectUtil.OnConnectListener {
	/** 进入升级后需要重新连接的, **/
	public void closeAndReConnect() {
		/** 开始连接元件**/
		intoDfuDialog.show();
		intoDfuDialog.update(ui.getString(R.string.scanner));
		try {
			// This undoes the setForBidden(true) made when the link dropped for the update scan;
			// any exception is ignored.
			BleServiceManager.getBleHelper().setForBidden(false);
		} catch (Exception e) {
		}
		// Resetting isStartOta lets start run again, and resetting isFindDevice lets
		// scanDevicelistener act on its next match.
		isStartOta = false;
		isFindDevice = false;
		BleConnectUtil.openConnectDialog(ui, this);
		try {
			// The scan listeners are cleared before the reconnect listener is added, so the
			// update-address scan no longer reacts.
			BleScanTool.getInstance().clearScanDeviceListener();
			BleScanTool.getInstance().addScanDeviceListener(scanDevicelistener);
			BleScanTool.getInstance().scanLeDevice(true);
			DebugLog.e("DFU closeAndReConnect");
		} catch (Exception e) {

		}
	}

	/** 通过反射解除配对. **/
	public boolean removeBond(BluetoothDevice btDevice) throws Exception {
		// The method is looked up by reflection, so a missing method or a failed invoke surfaces
		// as the declared Exception.
		Method removeBondMethod = btDevice.getClass().getMethod("removeBond");
		Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}

	private Activity ui;
	private String address;
	/**
	 * Set by the scan callbacks once their target is seen; reset before each new scan phase.
	 */
	boolean isFindDfu;
	boolean isFindDevice;

	private boolean isStartOta = false;
	private LoadingDialog intoDfuDialog;

	public void start(Activity ui, String address) {
		// A second call while an update is in progress is ignored until closeAndReConnect clears
		// the flag.
		if (isStartOta) {
			DebugLog.e("DFU ERR isStartOta");
			return;
		}
		DebugLog.e("DFU start ");
		this.ui = ui;
		this.address = address;
		// An address already recorded by onCompleted is skipped, so each device is updated once.
		if (PreferencesHelper.getInstance().getLastDfuDeviceMac(address)) {
			DebugLog.e("DFU end " + address + "已经 dfu过");
			return;
		}
		isStartOta = true;
		// The dialog is created once and reused with new text on later runs.
		if (intoDfuDialog == null) {
			intoDfuDialog = new LoadingDialog(ui, ui.getString(R.string.into_dfu));
		} else {
			intoDfuDialog.update(ui.getString(R.string.into_dfu));
		}
		intoDfuDialog.show();
		new Thread() {
			@Override
			public void run() {
				boolean okComd = false;
				// The command is retried every 50 ms while the device stays connected, until the
				// helper reports success. Once the link is lost the update ends and the device is
				// reconnected.
				while (!okComd) {
					if (!BleServiceManager.getBleHelper().isDeviceConnected()) {
						ui.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onFailed("link lost before the into-OTA command was sent");
							}
						});
						return;
					}
					okComd = BleDataHelper.sendIntoOtaCMD();
					DebugLog.e("DFU send Into Ota CMD =" + okComd);
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				DebugLog.e("DFU send Into Ota CMD OK=" + okComd);
				// The disconnect listener is added before the link is dropped, so the drop caused
				// below switches to the update-address scan. It removes itself on that drop, so
				// later disconnects are not taken for it.
				BleServiceManager.getBleHelper().addListener(new BleCallbackListener() {
					@Override
					public void onDisConnected(String address) {
						BleServiceManager.getBleHelper().removeListener(this);
						DebugLog.e("DFU onDisConnected " + address);
						isFindDfu = false;
						BleServiceManager.getBleHelper().setForBidden(true);
						BleScanTool.getInstance().addScanDeviceListener(scanDfUlistener);
						BleScanTool.getInstance().scanLeDevice(true);
						DebugLog.e("DFU Scanning " + address);
						intoDfuDialog.update(ui.getString(R.string.find_dfu));
					}

				});
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The disconnect comes 500 ms after the listener is added and triggers the
				// onDisConnected branch above.
				BleServiceManager.getBleHelper().disconnectDontClose();
			}
		}.start();
	}

	/** 搜索dfu准备升级. **/
	private BleScanTool.ScanDeviceListener scanDfUlistener = new BleScanTool.ScanDeviceListener() {

		@Override
		public void onFinish() {
			// When a scan period ends it is restarted, so searching continues until the target
			// appears.
			BleScanTool.getInstance().scanLeDevice(false);
			BleScanTool.getInstance().scanLeDevice(true);
		}

		@Override
		public void onFind(BleDevice dev) {
			// After a match, further results only stop the scan, which prevents DfuActivity from
			// being opened twice.
			if (isFindDfu) {
				BleScanTool.getInstance().scanLeDevice(false);
				DebugLog.e("DFU scanDfUlistener isFindDfu=" + isFindDfu);
				return;
			}
			DebugLog.e("DFU scanDfUlistener isFindDfu=" + isFindDfu);
			// For example, address C4:12:34:56:78:9A becomes FF:12:34:56:78:9A, since substring(2)
			// keeps everything from the first colon.
			String dfuAddr = "FF" + address.substring(2, address.length());
			if (dev.mDeviceAddress.equalsIgnoreCase(dfuAddr)) {
				intoDfuDialog.dismiss();
				DebugLog.e("DFU scanDfUlistener find ok");
				try {
					BleScanTool.getInstance().scanLeDevice(false);
					BleScanTool.getInstance().removeScanDeviceListener(scanDfUlistener);
				} catch (Exception e) {

				}
				isFindDfu = true;
				startDFUService(dfuAddr);
			}
		}
	};

	private void startDFUService(String newAddress) {
		// The device is rebuilt from the new address. If the downloaded file path is null or
		// missing, DfuActivity falls back to its bundled asset.
		final BluetoothManager bluetoothManager = (BluetoothManager) ui.getSystemService(Context.BLUETOOTH_SERVICE);
		final BluetoothDevice device = bluetoothManager.getAdapter().getRemoteDevice(newAddress);
		DfuActivity.startDfuActivity(ui, device, DfuFileDownload.getNewDFUFile(), this);
	}

	@Override
	public void onFailed(String err) {
		DebugLog.e("DFU Err:" + err);
		closeAndReConnect();
	}

	@Override
	public void onCancel() {
		DebugLog.e("DFU Cancel");
		closeAndReConnect();
	}

	@Override
	public void onCompleted() {
		DebugLog.e("DFU Completed");
		closeAndReConnect();
		// The address is stored only on success, so a failed or cancelled update is tried again on
		// the next start.
		PreferencesHelper.getInstance().setLastDfuDeviceMac(address);
	}

	/** 搜索普通设备重连using 升级**/
	private BleScanTool.ScanDeviceListener scanDevicelistener = new BleScanTool.ScanDeviceListener() {

		@Override
		public void onFinish() {
			BleScanTool.getInstance().scanLeDevice(false);
			BleScanTool.getInstance().scanLeDevice(true);
		}

		@Override
		public void onFind(BleDevice dev) {
			if (isFindDevice) {
				BleScanTool.getInstance().scanLeDevice(false);
				DebugLog.e("DFU scanDevicelistener isFindDevice=" + isFindDevice);
				return;
			}
			DebugLog.e("DFU scanDevicelistener isFindDevice=" + isFindDevice);
			// The reconnect scan matches the original address, not the FF-prefixed update address.
			if (dev.mDeviceAddress.equalsIgnoreCase(address)) {
				isFindDevice = true;
				DebugLog.e("DFU scanDevicelistener find ok");
				try {
					BleScanTool.getInstance().scanLeDevice(false);
					BleScanTool.getInstance().removeScanDeviceListener(scanDevicelistener);
				} catch (Exception e) {

				}
				new Thread() {
					@Override
					public void run() {
						try {
							// After a 200 ms pause, the dismiss and the connect are posted to the
							// UI thread, which the dialog requires.
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						ui.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								intoDfuDialog.dismiss();
								BleConnectUtil.connect(address);
								DebugLog.e("DFU connect... ");
							}
						});

					}
				}.start();
			}
		}
	};

	@Override
	public void onConnectFailed() {
		// A failed connect re-adds the reconnect listener and rescans, and clears isFindDevice so
		// the next match is acted on again.
		try {
			BleScanTool.getInstance().removeScanDeviceListener(scanDevicelistener);
			BleScanTool.getInstance().addScanDeviceListener(scanDevicelistener);
			BleScanTool.getInstance().scanLeDevice(true);
			DebugLog.e("DFU onConnectFailed");
			isFindDevice = false;
		} catch (Exception e) {

		}
	}

	@Override
	public void onConnected() {
		// Nothing more is needed here, because the dialog was already dismissed before connect was
		// called.
		DebugLog.e("DFU onConnected");
	}
}
