/*
 * Turns the Robolectric Bluetooth adapter off and then on through the BleControl singleton,
 * delivers the state broadcast the system would send after each switch, and checks that a listener
 * added with addBleOpenListener hears onClose and then onOpen, once each. Each test starts its own
 * AppHost.
 */
package com.zenvovio.ble.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.jaldano.qianzibaixiu.AppHost;
import com.zenvovio.ble.callback.BleOpenListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleControlTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, failed ones included, so no AppHost outlives its test.
        host.stop();
    }

    @Test
    public void switchingTheAdapterIsHeardByTheListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final List<String> heard = new ArrayList<>();
        BleControl control = BleControl.getInstance();
        control.addBleOpenListener(new BleOpenListener() {
            public void onOpen() {
                heard.add("open");
            }

            public void onClose() {
                heard.add("close");
            }
        });
        // Off first, then on, so the expected order is close then open; the adapter must follow
        // each call at once, since it is read before the looper runs.
        for (boolean open : new boolean[]{false, true}) {
            control.openBluetooth(activity, open);
            assertEquals(open, adapter.isEnabled());
            // the system's part: the adapter's new state is broadcast
            activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, adapter.getState()));
            // Runs the main looper's queue, where the broadcast waits, so the listener hears it
            // before the next switch.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[close, open]", heard.toString());
        control.close(activity);
    }
}
