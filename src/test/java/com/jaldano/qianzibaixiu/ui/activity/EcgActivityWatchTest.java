/*
 * Checks the ECG watch screen against the band's repeating ECG samples. Pressing start must give a
 * heart rate and a drawn trace. When the watch is opened from the test tab, only the watch may
 * feed the algorithm. Destroying the screen must remove its listener from the BLE helper.
 */
package com.jaldano.qianzibaixiu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jaldano.qianzibaixiu.AppHost;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.ui.fragment.HomeFragmentEcgTest;
import com.jaldano.qianzibaixiu.ui.view.EcgGraphicView;
import com.zenvovio.ble.utils.BleServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EcgActivityWatchTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void startStreamsTheBandsEcgIntoTheGraph() {
        byte[] ecg = new byte[200]; // a beat every 200 samples: baseline 100, R peak 200
        // Within 5 samples of index 100 the value rises 20 per step up to 200; for example, i = 98
        // gives 160.
        for (int i = 0; i < ecg.length; i++) ecg[i] = (byte) (Math.abs(i - 100) < 5 ? 200 - Math.abs(i - 100) * 20 : 100);
        host.band.ecg = ecg;
        // Nothing else in this test connects the band, so the helper connects directly and the
        // looper is pumped until the link is up.
        BleServiceManager.getBleHelper().connect(AppHost.BAND_ADDRESS);
        assertTrue(AppHost.idleUntil(() -> BleServiceManager.getBleHelper().isDeviceConnected()));
        EcgActivityWatch watch = Robolectric.buildActivity(EcgActivityWatch.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        watch.findViewById(R.id.btnStart).performClick();
        // Fifteen seconds of looper time let enough samples stream in for a rate to be computed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        // Beats 200 samples apart giving 75 means 250 samples a second (60 × 250 / 200); the
        // second test's 250-sample beat gives 60 the same way.
        assertEquals(75, watch.mHeartRate);
        EcgGraphicView graph = watch.findViewById(R.id.ecgGraphicView1);
        assertTrue(graph.isCanDraw());
        // sample << 4 less its block's mean (1638 or 1641), / 8, drawn at 192 - 1920 * v / 2048: peak 200 -> 9.2, baseline 100 -> 196.7
        float min = 999, max = 0;
        // Smaller y is higher on screen, so the R peak gives the minimum and the baseline gives
        // the maximum.
        for (float y : graph.y) { min = Math.min(min, y); max = Math.max(max, y); }
        assertEquals(9.2f, min, 0.5f);
        assertEquals(196.7f, max, 0.5f);
    }

    @Test
    public void openedFromTheTestTabTheWatchAloneFeedsTheAlgorithm() {
        byte[] ecg = new byte[250]; // 60 beats a minute
        for (int i = 0; i < ecg.length; i++) ecg[i] = (byte) (i == 100 ? 200 : 100);
        host.band.ecg = ecg;
        // Opens Home first, so its page exists while the watch measures.
        MainActivity main = (MainActivity) HomeFragmentEcgTest.openHome(host).getContext();
        BleServiceManager.getBleHelper().connect(AppHost.BAND_ADDRESS);
        assertTrue(AppHost.idleUntil(() -> BleServiceManager.getBleHelper().isDeviceConnected()));
        // Switches to the test tab and taps its ECG watch button; the watch is built from the
        // intent that button starts.
        main.findViewById(R.id.rbTest).performClick();
        main.findViewById(R.id.btnEcgWatch).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        EcgActivityWatch watch = Robolectric.buildActivity(EcgActivityWatch.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        watch.findViewById(R.id.btnStart).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(60, watch.mHeartRate); // Home's page, not measuring, leaves the stream to the watch
    }

    @Test
    public void aClosedWatchNoLongerListensToTheBand() {
        ActivityController<EcgActivityWatch> watch = Robolectric.buildActivity(EcgActivityWatch.class).setup();
        // After destroy, the helper must no longer hold the watch's mAddListener.
        watch.destroy();
        assertFalse(BleServiceManager.getBleHelper().containsListener(watch.get().mAddListener));
    }
}
