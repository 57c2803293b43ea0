/*
 * Debug screen for a Bluetooth LE device: its buttons send battery, time-sync and step commands
 * through BleDataHelper or open the scan, ECG and OTA screens. One text field supplies either a
 * block index or a raw hex command. The scanner button's label stores the connection state:
 * onResume sets it from the helper, and onClick reads it to choose between opening the scan screen
 * and disconnecting.
 */
package com.jaldano.qianzibaixiu.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvovio.ble.utils.BleDataHelper;
import com.zenvovio.ble.utils.BleServiceManager;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.ui.activity.BleScanActivity;
import com.jaldano.qianzibaixiu.ui.activity.EcgActivityWatch;
import com.jaldano.qianzibaixiu.ui.activity.OtaUpdateActivity;
import com.jaldano.qianzibaixiu.ui.activity.base.BaseFragment;

/**
 * 测试fragment
 */
public class TestFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Private and never cleared here, so newInstance keeps returning the first instance.
	 */
	private static TestFragment instance;
	private EditText input;

	public TestFragment() {
	}

	public static TestFragment newInstance() {
		if (instance == null)
			instance = new TestFragment();
		return instance;
	}

	@Override
	protected int inflaterlayout() {
		return R.layout.fragment_test;
	}

	@Override
	protected void initUI(View view) {
		input=(EditText) view.findViewById(R.id.input);
		OnClickByViewId(R.id.btnScanner, this);// 扫描连接
		OnClickByViewId(R.id.btnReadBettery, this);// 读取电量
		OnClickByViewId(R.id.btnTimeSync, this);// 时间同步
		OnClickByViewId(R.id.btnyouxiaoqushu, this);// 有效区数查询
		OnClickByViewId(R.id.btnyouxiaoquData, this);// 有效区数据
		OnClickByViewId(R.id.btngetisTimeStepData, this);// 即时步数数据
		OnClickByViewId(R.id.send, this);
		OnClickByViewId(R.id.btnEcgWatch, this);
		OnClickByViewId(R.id.btnOtaUpdate, this);
	}

	/**
	 * The label must be exactly "connet" when disconnected, because onClick compares it with that
	 * string to decide whether to scan or disconnect.
	 */
	@Override
	public void onResume() {
		((TextView) contentView.findViewById(R.id.btnScanner))
				.setText(BleServiceManager.getBleHelper().isDeviceConnected() ? "disconnect" : "connet");
		super.onResume();
	}

	@Override
	protected void setUpUI(Bundle savedInstanceState) {

	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnScanner: {
			if(((TextView)v).getText().toString().trim().equals("connet")){
				startToActivity(BleScanActivity.class);
			}else{
				// Resetting the label after disconnecting makes the next tap open the scan screen.
				BleServiceManager.getBleHelper().disconnect();
				((TextView) contentView.findViewById(R.id.btnScanner)).setText("connet");
			}
			break;
		}
		case R.id.btnReadBettery: {
			BleDataHelper.sendBatteryCMD();// 电量
			break;
		}

		case R.id.btnTimeSync: {
			BleDataHelper.sendTimeSyncCMD();// 时间同步
			break;
		}
		// 有效区数查询
		case R.id.btnyouxiaoqushu: {
			BleDataHelper.sendStepNumberBlocksCMD();
			break;
		}
		// 有效区数据
		case R.id.btnyouxiaoquData: {
			// The trimmed field text is passed as a string; BleDataHelper converts it.
			BleDataHelper.sendStepNumberBlocksSubscriptCMD(input.getText().toString().trim());
			break;
		}
		// 即时步数数据
		case R.id.btngetisTimeStepData: {
			BleDataHelper.sendStepCMD();
			break;
		}
		case R.id.send: {//发送命令
			// The field is read as hex, converted to bytes, and written to the current connection.
			BleDataHelper.write(BleServiceManager.getBleHelper(), 
					BleDataHelper.hexToBytes(input.getText().toString().trim()));
			break;
		}
		case R.id.btnEcgWatch: {
			startToActivity(EcgActivityWatch.class);
			break;
		}
		case R.id.btnOtaUpdate: {
			startToActivity(OtaUpdateActivity.class);
			break;
		}
		}
	}
}
