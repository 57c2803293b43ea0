/*
 * Shows a firmware upload to a Bluetooth device while DfuService does the transfer, and reports
 * the result back to the caller. Callers enter through startDfuActivity, which stores the callback
 * in a static field and passes the device and an optional file path as intent extras. onCreate
 * registers a local broadcast receiver and resolves the file; onResume and the update button then
 * start the service. Progress and error broadcasts drive updateProgressBar, which finishes with
 * onCompleted, with onCancel on an abort, or goes through showErrorMessage to onFailed. onDestroy
 * stops the service, clears the static callback and unregisters the receiver.
 */
package com.melvolio.dfu;

import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovio.ble.utils.DebugLog;
import com.jaldano.qianzibaixiu.R;

import java.io.File;

import no.nordicsemi.android.error.GattError;

public class DfuActivity extends Activity implements View.OnClickListener {

	/**
	 * This activity calls onFailed, onCompleted, and onCancel when the upload is aborted.
	 */
	public interface OnDfuCallback {
		void onFailed(String err);

		void onCompleted();

		void onCancel();
	}

	/**
	 * 
	 * @param context
	 * @param device
	 *            dfu设备.
	 * @param dfuFile
	 *            dfu文件(可空).
	 * @param cb
	 *            回调
	 */
	public static void startDfuActivity(Context context,
			BluetoothDevice device, String dfuFile, OnDfuCallback cb) {
		// An Intent cannot carry a listener, so the callback lives in a static field; a second
		// call before the first activity is destroyed replaces it.
		callback = cb;
		context.startActivity(new Intent(context, DfuActivity.class).putExtra(
				"device", device).putExtra("dfuFile", dfuFile));
	}

	static OnDfuCallback callback;
	private BluetoothDevice device;
	private String dfuFile;
	private ProgressBar mProgressBar;
	private TextView mTextPercentage;
	private TextView mTextUploading;
	private String mFilePath;
	private Button btnUpdate;
	private Button btnScanner;

	/**
	 * Back is swallowed so the upload screen cannot be left by hand; the activity closes itself
	 * with finish() on completion, abort or failure.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs on every return to the foreground, so startOta relies on its
		// running-service check to avoid starting a second upload.
		startOta();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dfu_dialog);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mTextUploading = (TextView) findViewById(R.id.mTextUploading);
		mTextPercentage = (TextView) findViewById(R.id.mTextPercentage);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		btnUpdate = (Button) findViewById(R.id.update);
		btnScanner = (Button) findViewById(R.id.scanner);
		btnUpdate.setOnClickListener(this);
		btnScanner.setOnClickListener(this);
		// The receiver is registered before the intent is parsed, so onDestroy can unregister it
		// even when parsing calls finish().
		registerReceiver();
		onParserIntent();
	}

	private void onParserIntent() {
		try {
			device = (BluetoothDevice) getIntent().getParcelableExtra("device");
			dfuFile = getIntent().getStringExtra("dfuFile");
			// A caller-supplied path is used only if the file exists; otherwise update.bin is
			// copied from assets into the external storage root, and the result is checked for
			// null below.
			if (dfuFile != null && new File(dfuFile).exists()) {
				mFilePath = dfuFile;
			} else {
				mFilePath = ResUtil.copyAssetsResource(this, Environment
						.getExternalStorageDirectory(), "update.bin");
			}

			if (device == null) {
				callback.onFailed("device is null");
				finish();
			}
			if (mFilePath == null) {
				callback.onFailed("bin file path is null");
				finish();
			}
		} catch (Exception e) {
			callback.onFailed("intent err: " + e.toString());
			finish();
		}
	}

	private void registerReceiver() {
		final LocalBroadcastManager manager = LocalBroadcastManager
				.getInstance(this);
		final IntentFilter filter = new IntentFilter();
		filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
		filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
		filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG");
		manager.registerReceiver(mDfuUpdateReceiver, filter);
	}

	/**
	 * Only progress and error actions are handled; the log action in the filter is received but
	 * ignored. Missing part extras default to part 1 of 1, so a single-part upload shows the plain
	 * uploading label.
	 */
	private final BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
				final int progress = intent.getIntExtra(
						"no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				final int currentPart = intent.getIntExtra(
						"no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", 1);
				final int totalParts = intent.getIntExtra(
						"no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", 1);
				updateProgressBar(progress, currentPart, totalParts, false);
			} else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
				final int error = intent.getIntExtra(
						"no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				// Errors reuse the progress path with error=true and zero parts, so
				// updateProgressBar falls through to its default case and on to showErrorMessage.
				updateProgressBar(error, 0, 0, true);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						manager.cancel(283);
					}
				}, 200);
			}
		}
	};

	/** Negative progress values are DFU states, others are upload percentages or error codes. **/
	private void updateProgressBar(int progress, final int currentPart,
			final int totalParts, final boolean error) {
		// Values -1 to -5 show an indeterminate bar with a status text, -6 completes, -7 aborts,
		// and anything else is a percentage or an error code. For example, progress 42 with part 1
		// of 2 sets the bar to 42, shows "42%" and fills the part-uploading text with 1 and 2.
		switch (progress) {
		case -1:
			mProgressBar.setIndeterminate(true);
			mTextPercentage
					.setText(R.string.dfu_status_connecting);
			break;
		case -2:
			mProgressBar.setIndeterminate(true);
			mTextPercentage.setText(R.string.dfu_status_starting);
			break;
		case -3:
			mProgressBar.setIndeterminate(true);
			mTextPercentage
					.setText(R.string.dfu_status_switching_to_dfu);
			break;
		case -4:
			mProgressBar.setIndeterminate(true);
			mTextPercentage.setText(R.string.dfu_status_validating);
			break;
		case -5:
			mProgressBar.setIndeterminate(true);
			mTextPercentage
					.setText(R.string.dfu_status_disconnecting);
			break;
		case -6:
			mTextPercentage
					.setText(R.string.dfu_status_completed);
			// After a 200 ms delay the notification with id 283 is cancelled, a success toast is
			// shown, and onCompleted runs before finish().
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					manager.cancel(283);
					Toast.makeText(getApplicationContext(), R.string.update_ok,
										Toast.LENGTH_SHORT).show();
					callback.onCompleted();
					finish();
				}
			}, 200);

			break;
		case -7:
			mTextPercentage
					.setText(R.string.dfu_status_aborted);
			// An abort shows a toast, cancels the notification, and runs onCancel before finish().
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					toast("onUploadCanceled()");
					final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					manager.cancel(283);
					callback.onCancel();
					finish();
				}
			}, 200);
			break;
		default:
			mProgressBar.setIndeterminate(false);
			if (error) {
				showErrorMessage(progress);
			} else {
				mProgressBar.setProgress(progress);
				mTextPercentage.setText(progress + "%");
				if (totalParts > 1) {
					mTextUploading.setText(getString(
							R.string.dfu_status_uploading_part, currentPart,
							totalParts));
				} else {
					mTextUploading.setText(R.string.dfu_status_uploading);
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the update button is handled; the scanner button has this listener but no case
		// here.
		switch (v.getId()) {
			case R.id.update:
				startOta();
				break;
		}
	}

	/**
	 * The service intent is kept so that onDestroy can stop the same service.
	 */
	private Intent service;

	private void startOta() {
		if (TaskUtil.isDfuServiceRunning(this)) {
			DebugLog.e("现在还在DFuing");
			return;
		}
		DebugLog.e("Address=" + device.getAddress() + ", Name="
				+ device.getName() + ", BIN=" + mFilePath);
		service = new Intent(this, DfuService.class);
		// The service receives the device address, a fixed device name, a binary MIME type, file
		// type value 4 and the resolved file path.
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", device.getAddress());
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", "wk_dfu");
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE",
				"application/octet-stream");
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE",
				4);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", mFilePath);
		startService(service);
	}

	private void showErrorMessage(final int code) {
		// strip the error mask bits to show the plain code
		final String statusString = "Upload failed: " + GattError.parse(code)
				+ " (" + (code & ~0x3000) + ")";
		toast(statusString);
		// A failure is reported to the caller before the activity closes itself.
		callback.onFailed(statusString);
		finish();
	}

	public void toast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (service != null) {
			stopService(service);
		}
		// Clearing the static field keeps the caller from being held after this activity is gone.
		callback = null;
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(mDfuUpdateReceiver);
	}
}
