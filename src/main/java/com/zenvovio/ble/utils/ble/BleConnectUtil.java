/*
 * Runs one user-started connection attempt to a BLE device behind a loading dialog.
 * openConnectDialog stores the activity and the caller's listener in static fields, turns
 * auto-reconnect off and registers one shared callback with the BLE helper, so it should run
 * before connect. That callback shows the dialog while connecting. On connect, timeout or
 * disconnect it closes the dialog and unregisters itself. On success it turns auto-reconnect back
 * on, saves the device MAC to preferences and the current user record, then calls onConnected;
 * timeouts and disconnects call onConnectFailed.
 */
package com.zenvovio.ble.utils.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.zenvovio.ble.callback.BleCallbackListener;
import com.zenvovio.ble.utils.BleHelper;
import com.zenvovio.ble.utils.BleServiceManager;
import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.dialog.LoadingDialog;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.utils.SaveUtils;
import com.jaldano.qianzibaixiu.utils.UserDataBaseHelper;

/**
 * <pre>
 *	连接工具<br>
 * </pre>
 */
public class BleConnectUtil {

	/**
	 * Static state is shared by every attempt; a new openConnectDialog call replaces the activity
	 * and listener of any earlier one.
	 */
	private static Activity activity;
	private static LoadingDialog loadingDialog;
	static OnConnectListener connectListener;
	
	
	public static void connect(String macAdress){
		BleServiceManager.getBleHelper().connect(macAdress);
	}
	
	
	public static void openConnectDialog(Activity activity,OnConnectListener connectListener){
		BleConnectUtil.connectListener = connectListener;
		// Dropping the old dialog makes onConnecting build a new one for this activity instead of
		// reusing one tied to an earlier activity.
		loadingDialog = null;
		BleConnectUtil.activity = activity;
		// Auto-reconnect stays off during this attempt so the helper does not reconnect on its
		// own; onConnected turns it back on.
		BleServiceManager.getBleHelper().setAutoReConnectToDevice(false, null);
		BleServiceManager.getBleHelper().stopAutoConnect();

	    // Removing before adding keeps the shared listener from being registered twice across
	    // repeated calls.
	    if(bcBleCallbackListener != null)
	    	BleServiceManager.getBleHelper().removeListener(bcBleCallbackListener);
	    
	    BleServiceManager.getBleHelper().addListener(bcBleCallbackListener);
	}

	//连接状态监听,控制加载对话框并回调连接结果
	private static BleCallbackListener bcBleCallbackListener = new BleCallbackListener(){
    		@Override
    		@SuppressLint("NewApi")
    		public void onConnecting(){
    			// The dialog is created once per attempt from the stored activity; an exception
    			// from show is ignored.
    			if(loadingDialog == null)
    				loadingDialog = new LoadingDialog(activity, activity.getString(R.string.connecting));
    			try {
					loadingDialog.show();
				} catch (Exception e) {
				}
    			super.onConnecting();
    		}
    		
		
    		@SuppressLint("NewApi")
    		@Override
	    	public void onConnected() {
	    		super.onConnected();
	    		
				if(loadingDialog != null)
					loadingDialog.dismiss();
				
    	    	BleHelper bleHelper = BleServiceManager.getBleHelper();
    	    	//设置失去连接时自动连接上一次保存的地址
    	    	bleHelper.setAutoReConnectToDevice(true, null);

    	    	//保存这一次的mac地址
                User user = MyApplication.getInstance().getCurrentUser();

    	    	// Only when a user, a current GATT and its device all exist is the address saved,
    	    	// the listener removed and onConnected reported; otherwise the listener stays
    	    	// registered and no result is reported.
    	    	if(user != null && bleHelper != null){
    	    		
    	    		//获取当前的蓝牙连接
    	    		BluetoothGatt bluetoothGatt = bleHelper.getCurrentBluetoothGatt();
    	    		
    	    		if(bluetoothGatt != null){
    	    			BluetoothDevice device = bluetoothGatt.getDevice();
    	    			
    	    			if(device != null){
    	    				String address = device.getAddress();
    	    				//保存设备的mac地址
    	    				SaveUtils.setlastdevice(address);
    	    				user.setBleMacAdress(address);
							UserDataBaseHelper.update(user);
							// Unregistering after success keeps a later disconnect from reaching
							// the caller as a failed connection.
							if(bcBleCallbackListener !=null)
							BleServiceManager.getBleHelper().removeListener(bcBleCallbackListener);
							connectListener.onConnected();
    	    			}
    	    			
    	    		}
    	    	}
	    	}
			
	    	@Override
	    	public void onTimeOut(int type){
	    		// A timeout of any type ends the attempt as a failure: dialog closed,
	    		// onConnectFailed called, listener removed.
	    		if(loadingDialog != null){
						loadingDialog.dismiss();
				}
				//蓝牙连接失败
                connectListener.onConnectFailed();
                if(bcBleCallbackListener !=null)
                BleServiceManager.getBleHelper().removeListener(bcBleCallbackListener);
	    	}
	    	
	    	@Override
	    	public void onDisConnected(String address) {
	    		// A disconnect while this listener is still registered is also reported as a
	    		// failed connection.
	    		super.onDisConnected(address);
	    		if(loadingDialog != null){
					loadingDialog.dismiss();
				}
				//蓝牙连接失败
                connectListener.onConnectFailed();
				if(bcBleCallbackListener !=null)
					BleServiceManager.getBleHelper().removeListener(bcBleCallbackListener);
	    	}
	    };


	/**
	 * Result of an attempt started through openConnectDialog.
	 */
	public interface OnConnectListener{
        void onConnected();
        void onConnectFailed();
    }

	
}
