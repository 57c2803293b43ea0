/*
 * Puts the connected BLE device into its OTA update mode and then looks for it again under a
 * changed address. A click on the start button sends the OTA command and calls setForBidden(true)
 * on the BLE helper. After a one-second pause on a worker thread, it drops the connection and
 * starts a scan. The scan listener keeps scanning until a device whose address matches the derived
 * one is reported, then stops.
 */
package com.jaldano.qianzibaixiu.ui.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvovio.ble.entity.BleDevice;
import com.zenvovio.ble.utils.BleDataHelper;
import com.zenvovio.ble.utils.BleScanTool;
import com.zenvovio.ble.utils.BleServiceManager;
import com.zenvovio.ble.utils.DebugLog;
import com.zenvovio.ble.utils.TipsUtils;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.ui.activity.base.BaseActivity;

@SuppressLint("NewApi")
public class OtaUpdateActivity extends BaseActivity implements View.OnClickListener{
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private Button btnStartCheck;
	private TextView fileName;
	private String address;
	private boolean isStartOta;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ota);
		setTitle(R.string.device_update);
		setLeftViewWillBack();
	}
	/**
	 * Scan callback registered by the worker thread in onClick. It reads address, so it must only
	 * be registered after onClick has stored that field.
	 */
	BleScanTool.ScanDeviceListener listener=new BleScanTool.ScanDeviceListener() {
		boolean isFind;
		@Override
		public void onFinish() {
			// Stopping and then starting again restarts the scan each time one pass ends, so the
			// search goes on until a match is found.
			BleScanTool.getInstance().scanLeDevice(false);
			BleScanTool.getInstance().scanLeDevice(true);
		}

		@Override
		public void onFind(BleDevice device) {
			// Once a match has been seen, any later report just stops scanning again instead of
			// being compared.
			if(isFind){
				BleScanTool.getInstance().scanLeDevice(false);
				return;
			}
			DebugLog.i(device.mDeviceAddress+"------equals------->"+address);
			// The target address is the stored one with its first two characters replaced by "FF",
			// compared ignoring case. address must hold at least two characters or substring
			// throws.
			if(device.mDeviceAddress.equalsIgnoreCase("FF"+address.substring(2,address.length()))){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BleScanTool.getInstance().scanLeDevice(false);
					}
				});
				isFind=true;
				return;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The scanner outlives this screen; its later scans must not reach the listener.
		BleScanTool.getInstance().removeScanDeviceListener(listener);
	}
	@Override
	protected void initEvent() {
		btnStartCheck.setOnClickListener(this);
	}
	@Override
	protected void initData() {
	}
	@Override
	protected void initUI() {
		btnStartCheck = (Button) findView(R.id.btnStartCheck);
		fileName = (TextView) findView(R.id.fileName);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnStartCheck:
			// The address is read here, before the worker thread disconnects, and is later used by
			// the scan listener to recognise the device.
			address=BleServiceManager.getBleHelper().getCurrentBluetoothGatt().getDevice().getAddress();
			TipsUtils.toast(getApplicationContext(), BleDataHelper.sendIntoOtaCMD()+"");
			isStartOta=true;
			BleServiceManager.getBleHelper().setForBidden(true);
			// Sleeping, disconnecting and scanning run on a new thread so the UI thread is never
			// held. If the sleep is interrupted, the trace is printed and the steps go ahead at
			// once.
			new Thread(){
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					BleServiceManager.getBleHelper().disconnect();
					BleScanTool.getInstance().scanLeDevice(true);
					BleScanTool.getInstance().addScanDeviceListener(listener);
					// A screen left during the pause has already passed onDestroy's removal.
					if(isDestroyed()){
						BleScanTool.getInstance().removeScanDeviceListener(listener);
					}
				};
			}.start();
			break;
		default:
			break;
		}
	}
}
