/*
 * Tracks the phone's Bluetooth switch and tells registered BleOpenListener objects when the
 * adapter reaches on or off. Either openBluetooth variant asks for or forces the change and
 * registers one ACTION_STATE_CHANGED receiver on the given activity, and that receiver passes each
 * final state to the listener list. isSupportBLE and isBluetoothOpen delegate to BleScanTool.
 * close undoes the registration and drops every listener, so it pairs with the screen that opened
 * Bluetooth.
 */
package com.zenvovio.ble.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zenvovio.ble.callback.BleOpenListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @类说明：ble 控制类
 */
public class BleControl {
    /**
     * A single shared instance holds the listener list and the registration flag, so every screen
     * sees and changes the same state. The list is copied on write, so a listener may remove
     * itself while being called.
     */
    private static BleControl instance = null;
    private List<BleOpenListener> callback = new CopyOnWriteArrayList<>();
    /**
     * True while bluetoothState is registered; it stops repeated open calls from registering the
     * receiver twice and lets close unregister only when needed.
     */
    private boolean isRegist;//是否注册广播

    private BleControl() {
    }

    /**
     * Synchronized so two threads arriving first at the same moment cannot create two instances
     * with separate listener lists.
     */
    public synchronized static BleControl getInstance() {
        if (instance == null) {
            instance = new BleControl();
        }
        return instance;
    }

    /**
     * 开启蓝牙
     */
    public void openBluetooth(Activity activity) {
        // Shows the system prompt asking the user to enable Bluetooth; the answer returns to the
        // activity under request code 23, while listeners learn of the change through the receiver
        // registered below.
        Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enabler, 23);
        if (!isRegist) {
            activity.registerReceiver(bluetoothState, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            isRegist = true;
        }
    }

    /**
     * check:是否属于ble架构的手机
     */
    public boolean isMoreThanAndroid4_3() {
        // JELLY_BEAN_MR2 is API level 18; any lower level returns false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * 是否支持ble蓝牙
     */
    public boolean isSupportBLE() {
        return BleScanTool.getInstance().isSupportBLE();
    }

    /**
     * 蓝牙是否开启
     */
    public boolean isBluetoothOpen() {
        return BleScanTool.getInstance().isBluetoothOpen();
    }

    /**
     * 关闭蓝牙
     */
    public void closeBluetooth() {
        // No receiver is registered here, so listeners hear of this switch-off only if an earlier
        // openBluetooth call registered one.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null != mBluetoothAdapter) {
            mBluetoothAdapter.disable();
        }
    }

    /**
     * 直接开启或关闭蓝牙，并注册状态广播
     */
    @SuppressWarnings("deprecation")
    public void openBluetooth(Activity activity, boolean open) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // As in closeBluetooth, nothing is switched without a default adapter.
        if (null != mBluetoothAdapter) {
            if (open) {
                // Switches the adapter without asking the user; the resulting STATE_ON or
                // STATE_OFF broadcast arrives later through the receiver.
                mBluetoothAdapter.enable();
            } else {
                mBluetoothAdapter.disable();
            }
        }
        if (!isRegist) {
            activity.registerReceiver(bluetoothState, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            isRegist = true;
        }
    }

    /**
     * 添加蓝牙打开状态监听
     */
    public void addBleOpenListener(BleOpenListener bleOpenListener) {
        if (null != bleOpenListener) {
            // Duplicates are detected by equals, so adding the same listener twice still gives one
            // call per broadcast.
            if (!callback.contains(bleOpenListener)) {
                callback.add(bleOpenListener);
            }
        }
    }

    /**
     * 移除蓝牙打开状态监听
     */
    public void removeBleOpenListener(BleOpenListener bleOpenListener) {
        if (null != bleOpenListener) {
            if (callback.contains(bleOpenListener)) {
                callback.remove(bleOpenListener);
            }
        }
    }

    /**
     * 清除所有监听
     */
    public void clearBleOpenListener() {
        callback.clear();
    }

    private BroadcastReceiver bluetoothState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The catch surrounds the whole loop, so an exception from one listener is printed and
            // the listeners after it miss that broadcast.
            try {
                if (null != callback && callback.size() != 0) {
                    // A missing extra yields -1, which falls to default and notifies no one; the
                    // two TURNING states are ignored too, so listeners hear only the final on or
                    // off.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    switch (state) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        case BluetoothAdapter.STATE_ON:
                            for (BleOpenListener listener : callback) {
                                listener.onOpen();
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            for (BleOpenListener listener : callback) {
                                listener.onClose();
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The receiver is unregistered through the activity passed here, so it has to be the one it
     * was registered on; listeners are cleared even when nothing was registered.
     */
    public void close(Activity activity) {
        if (isRegist) {
            activity.unregisterReceiver(bluetoothState);
            isRegist = false;
        }
        clearBleOpenListener();
    }
}
