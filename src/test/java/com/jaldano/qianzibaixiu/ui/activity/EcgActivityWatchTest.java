package com.jaldano.qianzibaixiu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaldano.qianzibaixiu.AppHost;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.ui.view.EcgGraphicView;
import com.zenvovio.ble.utils.BleServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        for (int i = 0; i < ecg.length; i++) ecg[i] = (byte) (Math.abs(i - 100) < 5 ? 200 - Math.abs(i - 100) * 20 : 100);
        host.band.ecg = ecg;
        BleServiceManager.getBleHelper().connect(AppHost.BAND_ADDRESS);
        assertTrue(AppHost.idleUntil(() -> BleServiceManager.getBleHelper().isDeviceConnected()));
        EcgActivityWatch watch = Robolectric.buildActivity(EcgActivityWatch.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        watch.findViewById(R.id.btnStart).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        assertEquals(75, watch.mHeartRate);
        EcgGraphicView graph = watch.findViewById(R.id.ecgGraphicView1);
        assertTrue(graph.isCanDraw());
        // sample << 4, processed, * 8, drawn at 192 - 1920 * v / 2048: peak 200 -> -23808, baseline 100 -> -11808
        float min = 0, max = -99999;
        for (float y : graph.y) { min = Math.min(min, y); max = Math.max(max, y); }
        assertEquals(-23808, min, 1);
        assertEquals(-11808, max, 1);
    }
}
