/*
 * Tests the ECG measurement started from the Home tab. openHome signs in a user bound to the fake
 * band, opens MainActivity, creates the graph's surface and returns the start button. It is also
 * used by ECGReportListActivityTest. One test streams a synthetic 75-beats-a-minute signal for 120
 * seconds. It checks the heart rate, the drawn curve, the size of the recording file, and the
 * report opened afterwards. The other drops the band mid-measurement. It expects the file closed,
 * the button reset and the wake lock released.
 */
package com.jaldano.qianzibaixiu.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.jaldano.qianzibaixiu.AppHost;
import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.ui.activity.MainActivity;
import com.jaldano.qianzibaixiu.ui.activity.ReportAll_Activity;
import com.jaldano.qianzibaixiu.ui.view.EcgGraphicView;
import com.jaldano.qianzibaixiu.utils.SaveUtils;
import com.zenvovio.ble.utils.BleServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentEcgTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** Opens the main screen for a signed-in user of the band; returns Home's start button. */
    public static Button openHome(AppHost host) {
        // The saved token makes later API calls signed in. User id 5 and the band address tie the
        // current user to the fake band.
        SaveUtils.setaccess_token(host.api.addUser("ann@example.com", "secret1"));
        User user = new User();
        user.setUser_id(5);
        user.setBleMacAdress(AppHost.BAND_ADDRESS);
        MyApplication.getInstance().setCurrentUser(user);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Idling lets MainActivity attach its fragments. Each later call to
        // HomeFragment.newInstance() yields a fragment whose view is already laid out, and the
        // test relies on that.
        shadowOf(Looper.getMainLooper()).idle();
        EcgGraphicView graph = HomeFragment.newInstance().getView().findViewById(R.id.ecgGraphicView1);
        graph.surfaceCreated(graph.getHolder()); // the host creates the graph's surface
        return HomeFragment.newInstance().getView().findViewById(R.id.btnStartCheck);
    }

    @Test
    public void startRecordsAndDrawsTheStreamedEcgAndOffersTheReportAfter120s() {
        Button start = openHome(host);
        start.performClick();
        // While no band is connected, the start button only shows the tip_bind toast.
        assertEquals(start.getContext().getString(R.string.tip_bind), ShadowToast.getTextOfLatestToast());

        byte[] ecg = new byte[200]; // one beat every 200 samples (75 a minute): baseline 100, R peak 200
        // At i = 100 the sample is 200, at i = 97 it is 200 - 3 * 20 = 140, and from distance 5
        // onward it is the baseline 100. Casting 200 to byte keeps its bit pattern, and the
        // expected curve treats it as unsigned.
        for (int i = 0; i < ecg.length; i++) ecg[i] = (byte) (Math.abs(i - 100) < 5 ? 200 - Math.abs(i - 100) * 20 : 100);
        host.band.ecg = ecg;
        BleServiceManager.getBleHelper().connect(AppHost.BAND_ADDRESS);
        assertTrue(AppHost.idleUntil(() -> BleServiceManager.getBleHelper().isDeviceConnected()));
        // One second lets the new connection settle before the measurement starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        start.performClick();
        // the recording file is opened on a worker thread as the measurement starts
        assertTrue(AppHost.idleUntil(() -> ReflectionHelpers.getField(HomeFragment.newInstance(), "outputStream") != null));
        // 120 seconds of looper time runs the whole measurement, after which the button reads
        // look_bg.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        // The current label is passed as the assert message, so a failure shows which label the
        // button had.
        assertTrue(start.getText().toString(), AppHost.idleUntil(() -> start.getText().toString().equals(start.getContext().getString(R.string.look_bg))));

        HomeFragment home = HomeFragment.newInstance();
        // 18 samples every 72 ms is 250 samples a second. A beat every 200 samples is then one
        // every 0.8 s, and 60 / 0.8 gives 75.
        assertEquals(75, home.mHeartRate);
        // (value << 3) less its block's mean (819 or 820), / 3, drawn at 192 - 1920 * v * 1.0714 / 14336: peak 200 -> 154.7, baseline 100 -> 192.9
        EcgGraphicView graph = home.getView().findViewById(R.id.ecgGraphicView1);
        float min = 999, max = 0;
        for (float y : graph.y) { min = Math.min(min, y); max = Math.max(max, y); }
        assertEquals(154.7f, min, 0.5f);
        assertEquals(192.9f, max, 0.5f);
        long saved = new File(home.path).length(); // 18 samples of a frame without its A0 57, a frame every 72 ms
        // 120000 ms / 72 ms is about 1666.7 frames, and 1666.7 * 18 is about 30000 bytes. The
        // 500-byte margin covers frames at either end. A multiple of 18 shows only whole frames
        // were written.
        assertTrue(saved + " bytes", saved > 29500 && saved < 30500 && saved % 18 == 0);

        start.performClick();
        assertEquals(ReportAll_Activity.class.getName(),
                shadowOf(MyApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());
        // Clicking after the measurement opens the report with this recording's path in
        // ReportAll_Activity.EcgDataFile and resets the button label.
        assertEquals(home.path, ReportAll_Activity.EcgDataFile);
        assertEquals(start.getContext().getString(R.string.start_check), start.getText().toString());
    }

    @Test
    public void aDropDuringTheMeasurementClosesTheFileAndLetsTheScreenSleep() {
        Button start = openHome(host);
        BleServiceManager.getBleHelper().connect(AppHost.BAND_ADDRESS);
        assertTrue(AppHost.idleUntil(() -> BleServiceManager.getBleHelper().isDeviceConnected()));
        start.performClick();
        assertTrue(AppHost.idleUntil(() -> ReflectionHelpers.getField(HomeFragment.newInstance(), "outputStream") != null));
        // The measurement holds a wake lock so the screen stays on while recording.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        host.band.drop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second after the drop, the button is back to start_check, the stream field is null
        // and the wake lock is released.
        assertEquals(start.getContext().getString(R.string.start_check), start.getText().toString());
        assertNull(ReflectionHelpers.getField(HomeFragment.newInstance(), "outputStream"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
