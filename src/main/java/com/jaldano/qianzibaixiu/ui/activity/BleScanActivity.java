/*
 * Lists nearby BLE devices from the shared BleScanTool scanner and connects to the one the user
 * taps. The list is rebuilt on every scan round. The connected device, if any, goes first with an
 * RSSI of -1, and scan results are appended without duplicates by MAC address, ignoring case. A
 * tap ends any current link and connects through BleConnectUtil; tapping the device that is
 * already connected also offers to disconnect it. On success the activity returns RESULT_OK and
 * closes.
 */
package com.jaldano.qianzibaixiu.ui.activity;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvovio.ble.entity.BleDevice;
import com.zenvovio.ble.utils.BleScanTool;
import com.zenvovio.ble.utils.BleServiceManager;
import com.zenvovio.ble.utils.DebugLog;
import com.zenvovio.ble.utils.TipDialog;
import com.zenvovio.ble.utils.TipsUtils;
import com.zenvovio.ble.utils.ble.BleConnectUtil;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.adapter.MyBaseAdapter;
import com.jaldano.qianzibaixiu.ui.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * ble扫描和连接页面
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleScanActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, BleConnectUtil.OnConnectListener {
    private ListView deviceList;
    private Button btnReSearch;
    private DeviceListAdapter deviceListAdapter;
    /**
     * Holds the address of the connected device or the one tapped most recently. getView uses it
     * to add the connected suffix, and onConnectFailed resets it to null.
     */
    private String currentAddress;
    /**
     * Shared by the adapter and the scan callbacks. Index 0 holds the connected device whenever
     * addConnectdDevice found one, and the disconnect prompt relies on that.
     */
    private List<BleDevice> list = new ArrayList<BleDevice>();

    @Override
    protected void onDestroy() {
        // Detaches from the singleton scanner and stops scanning, so no further onFind or onFinish
        // callbacks reach this destroyed activity.
        BleScanTool.getInstance().removeScanDeviceListener(listener);
        BleScanTool.getInstance().scanLeDevice(false);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_scan);
        setLeftViewWillBack();
        setTitle(R.string.select_device);
    }

    @Override
    protected void initEvent() {
        //判断ble设备打开？
        if (!BleScanTool.getInstance().isBluetoothOpen()) {
            // Either early return skips the scan and also leaves the list and the button without
            // click handlers.
            TipsUtils.toast(getApplicationContext(), R.string.noopen_ble);
            return;
        }
        //判断设备支持蓝牙？
        if (!BleScanTool.getInstance().isSupportBLE()) {
            TipsUtils.toast(getApplicationContext(), R.string.nosupport);
            return;
        }
        // Removing first keeps the listener from being registered twice if initEvent runs again.
        BleScanTool.getInstance().removeScanDeviceListener(listener);
        //进行ble扫描
        BleScanTool.getInstance().addScanDeviceListener(listener);
        BleScanTool.getInstance().scanLeDevice(true);
        deviceList.setOnItemClickListener(this);
        btnReSearch.setOnClickListener(this);
        BleConnectUtil.openConnectDialog(this, this);
    }

    @Override
    protected void initData() {
        deviceListAdapter = new DeviceListAdapter(this);
        deviceList.setAdapter(deviceListAdapter);
        // Runs before setList so the connected device is row 0 when the list first appears.
        addConnectdDevice();
        deviceListAdapter.setList(list);
    }

    @Override
    protected void initUI() {
        deviceList = (ListView) findViewById(R.id.deviceList);
        btnReSearch = (Button) findViewById(R.id.btnReSearch);
    }

    /**
     * Prepends the connected device with RSSI -1, which marks that there is no scan reading, and
     * records its address in currentAddress. Adds nothing when nothing is connected or when the
     * GATT or its device is null.
     */
    private void addConnectdDevice() {
        //添加已经链接的设备
        if (BleServiceManager.getBleHelper().isDeviceConnected()) {
            BluetoothGatt currentBluetoothGatt = BleServiceManager.getBleHelper().getCurrentBluetoothGatt();
            if (currentBluetoothGatt != null) {
                BluetoothDevice device = currentBluetoothGatt.getDevice();
                if (device != null) {
                    currentAddress = device.getAddress();
                    list.add(0, new BleDevice(device.getName(), currentAddress, -1, null));
                }
            }
        }
    }

    class DeviceListAdapter extends MyBaseAdapter<BleDevice> {
        public DeviceListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated for every row and convertView is never reused, so each row
            // starts from the layout's default images.
            View inflaterView = getLayoutInflaterView(R.layout.item_device_list);
            BleDevice item = getItem(position);
            TextView tvDeviceName = (TextView) MyBaseAdapter.ViewHolder.get(inflaterView, R.id.tvDeviceName);
            TextView tvDeviceAddress = (TextView) MyBaseAdapter.ViewHolder.get(inflaterView, R.id.tvDeviceAddress);
            TextView tvRssi = (TextView) MyBaseAdapter.ViewHolder.get(inflaterView, R.id.tvRssi);
            ImageView ivRssi = (ImageView) MyBaseAdapter.ViewHolder.get(inflaterView, R.id.ivRssi);
            // The connected suffix appears only when the row's address matches currentAddress and
            // the helper still reports a connection; a matching row that is disconnected shows the
            // plain name.
            if (currentAddress != null && item.mDeviceAddress.equalsIgnoreCase(currentAddress)
                    && BleServiceManager.getBleHelper() != null) {
                if (BleServiceManager.getBleHelper().isDeviceConnected()) {
                    tvDeviceName.setText(item.mDeviceName + getString(R.string.isconneced));
                    tvDeviceAddress.setText(item.mDeviceAddress);
                } else {
                    tvDeviceName.setText(item.mDeviceName);
                    tvDeviceAddress.setText(item.mDeviceAddress);
                }
            } else {
                tvDeviceName.setText(item.mDeviceName);
                tvDeviceAddress.setText(item.mDeviceAddress);
            }
            int rssi = item.mRssi;
            // RSSI -1 marks the connected entry: no number is shown and the full-strength icon is
            // used.
            if (rssi != -1) {
                tvRssi.setText(String.valueOf(rssi));
                // Icon bands use the absolute value. For example, -85 gives 85 and the weak icon,
                // -72 gives 72 and the middle icon, and -45 gives 45 and the strong icon. At 20 or
                // below no branch sets an image, so the layout's default stays.
                rssi = Math.abs(rssi);
                if (rssi > 80) {
                    ivRssi.setImageResource(R.drawable.ic_rssi_min);
                } else if (rssi > 60) {
                    ivRssi.setImageResource(R.drawable.ic_rssi_mid);
                } else if (rssi > 20) {
                    ivRssi.setImageResource(R.drawable.ic_rssi_max);
                }
            } else {
                tvRssi.setText("");
                ivRssi.setImageResource(R.drawable.ic_rssi_max);
            }
            ivRssi.setColorFilter(0xffffffff);
            return inflaterView;
        }
    }

    /**
     * Matches by MAC address, ignoring case. As a side effect it copies the new RSSI into the
     * existing entry; only devices not yet listed return false.
     */
    private boolean contains(List<BleDevice> list, BleDevice device) {
        for (BleDevice bleDevice : list) {
            if (bleDevice.mDeviceAddress.equalsIgnoreCase(device.mDeviceAddress)) {
                bleDevice.mRssi = device.mRssi;
                return true;
            }
        }
        return false;
    }


    private BleScanTool.ScanDeviceListener listener = new BleScanTool.ScanDeviceListener() {
        @Override
        public void onFinish() {
            // Each finished round empties the list, puts the connected device back at the front
            // and starts scanning again, so scanning runs in rounds while the screen is open. The
            // adapter receives the rebuilt list on the next onFind.
            DebugLog.i("扫描完成");
            list.clear();
            addConnectdDevice();
            BleScanTool.getInstance().scanLeDevice(true);
        }

        @Override
        public void onFind(BleDevice device) {
            //如果包含的话更新信号强度
            if (!contains(list, device)) {
                // Only a new device triggers setList; RSSI changes made inside contains show up
                // when the adapter next refreshes.
                list.add(device);
                deviceListAdapter.setList(list);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When something is connected: tapping that same device shows a disconnect prompt, and
        // tapping another device, or having no GATT or device to compare with, disconnects at
        // once. In every case the tapped address then becomes currentAddress and a connection is
        // requested.
        BleDevice item = deviceListAdapter.getItem(position);
        //首先判断是否已经链接，如果连接提示是否要断开
        if (BleServiceManager.getBleHelper().isDeviceConnected()) {
            BluetoothGatt currentBluetoothGatt = BleServiceManager.getBleHelper().getCurrentBluetoothGatt();
            if (currentBluetoothGatt != null) {
                BluetoothDevice device = currentBluetoothGatt.getDevice();
                if (device != null && device.getAddress().equalsIgnoreCase(item.mDeviceAddress)) {
                    new TipDialog(this, getString(R.string.disconnect_1),
                            getString(R.string.cancel), getString(R.string.ok)).show(null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //断开当前连接
                            BleServiceManager.getBleHelper().disconnect();
                            //更新adapter
                            list.remove(0);
                            // The removal of index 0 above assumes the connected device sits
                            // first, where addConnectdDevice puts it.
                            deviceListAdapter.setList(list);
                        }
                    });
                } else {
                    //断开连接
                    BleServiceManager.getBleHelper().disconnect();
                }
            } else {
                //断开连接
                BleServiceManager.getBleHelper().disconnect();
            }
        }
        currentAddress = item.mDeviceAddress;
        //链接设备
        BleConnectUtil.connect(currentAddress);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnReSearch:
                list.clear();
                addConnectdDevice();

                // Stops the scan before starting it again, so the scan restarts while the list
                // already holds only the connected device.
                BleScanTool.getInstance().scanLeDevice(false);
                BleScanTool.getInstance().scanLeDevice(true);
                break;
        }
    }

    /**
     * 手环链接失败之后返回
     */
    @Override
    public void onConnectFailed() {
        // Clearing the address stops getView from marking any row as connected.
        currentAddress = null;
    }

    /**
     * 手环链接成功之后返回
     */
    @Override
    public void onConnected() {
        // Tells the launching activity that a band is now connected, then closes the scan page.
        setResult(RESULT_OK);
        finish();
    }
}
