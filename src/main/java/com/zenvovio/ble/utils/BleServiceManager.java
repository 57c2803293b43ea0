package com.zenvovio.ble.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenvovio.ble.service.BleService;

/**
 * Binds the app to BleService and keeps the BleHelper its binder hands out. getBleHelper is null
 * until the service is connected.
 */
public class BleServiceManager {

	private static BleServiceManager instance;

	private static BleHelper mBleHelper;

	private Context mContext;

	public static synchronized BleServiceManager getInstance() {
		if (instance == null) {
			instance = new BleServiceManager();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
	}

	/** Binds BleService; the given connection is told after the helper has been taken. */
	public void connectService(final ServiceConnection connection) {
		mContext.bindService(new Intent(mContext, BleService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Only BleService's own binder carries the helper.
				if (service instanceof BleService.BleServiceBinder) {
					mBleHelper = ((BleService.BleServiceBinder) service).getBleHelper();
				}
				connection.onServiceConnected(name, service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				connection.onServiceDisconnected(name);
			}
		}, Context.BIND_AUTO_CREATE);
	}

	public static BleHelper getBleHelper() {
		return mBleHelper;
	}
}
