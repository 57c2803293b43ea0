/*
 * The OTA button is driven against AppHost's simulated band, and the scans it leads to are
 * counted. The test starts the host and connects the BLE helper to the band before building
 * OtaUpdateActivity, because the button needs a live link. After the click, the band's address
 * turns into the FF address. `scans` counts the LE scan callbacks registered on the shadowed
 * default adapter, and that count rises to one, then drops to zero once the band is found. A
 * BleScanActivity built after the OTA screen is destroyed keeps its scan running.
 */
package com.jaldano.qianzibaixiu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.jaldano.qianzibaixiu.AppHost;
import com.jaldano.qianzibaixiu.R;
import com.zenvovio.ble.utils.BleServiceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OtaUpdateActivityTest {
    private AppHost host;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** The button sends the band into OTA mode and scans until its FF… address appears. */
    @Test
    public void startSendsTheBandIntoOtaAndScansForItsFfAddress() throws Exception {
        host = AppHost.start();
        BleServiceManager.getBleHelper().connect(AppHost.BAND_ADDRESS);
        // The activity is built only once the link is up.
        assertTrue(AppHost.idleUntil(BleServiceManager.getBleHelper()::isDeviceConnected));
        ActivityController<OtaUpdateActivity> screen = Robolectric.buildActivity(OtaUpdateActivity.class).setup();
        OtaUpdateActivity ota = screen.get();
        ota.findViewById(R.id.btnStartCheck).performClick();
        // The click shows a toast whose text is "true".
        assertEquals("true", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FF:12:34:56:78:9A", host.band.getAddress());

        assertTrue(AppHost.idleUntil(() -> scans() == 1)); // the activity's thread drops the link and scans
        // One more simulated second lets the scan that found the band be stopped, so no callback
        // remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, scans());

        // Left, the screen no longer stops the scan list's search when a band is seen.
        screen.destroy();
        ActivityController<BleScanActivity> scan = Robolectric.buildActivity(BleScanActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds the scan list still has its one callback, since the destroyed OTA
        // screen no longer stops it.
        assertEquals(1, scans());
        scan.destroy();
    }

    private int scans() {
        // This counts the callbacks that are registered at the moment of the call, not scans
        // started over time.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size();
    }
}
