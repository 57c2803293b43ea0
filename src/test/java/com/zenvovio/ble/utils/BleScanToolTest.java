package com.zenvovio.ble.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import com.zenvovio.ble.entity.BleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleScanToolTest {

    @Test
    public void scanReportsDevicesWithRssiAndEndsWithFinish() {
        BleScanTool tool = BleScanTool.getInstance();
        tool.init(RuntimeEnvironment.getApplication());
        BluetoothAdapter adapter = tool.getBluetoothAdapter();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(adapter.getRemoteDevice("C4:12:34:56:78:9A"), null, -61, 0));
        final List<BleDevice> found = new ArrayList<>();
        final int[] finished = {0};
        tool.clearScanDeviceListener();
        tool.addScanDeviceListener(new BleScanTool.ScanDeviceListener() {
            @Override
            public void onFind(BleDevice device) {
                found.add(device);
            }

            @Override
            public void onFinish() {
                finished[0]++;
            }
        });
        tool.scanLeDevice(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, found.size());
        assertEquals("C4:12:34:56:78:9A", found.get(0).mDeviceAddress);
        assertEquals(-61, found.get(0).mRssi);
        assertEquals(0, finished[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, finished[0]);
        assertEquals(0, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
    }
}
