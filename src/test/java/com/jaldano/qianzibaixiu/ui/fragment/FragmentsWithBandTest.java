/*
 * Tests the Home and Test tabs of MainActivity with the fake band from AppHost connected. setUp
 * signs in a user whose alarm temperature is 37 and registers a listener. That listener records
 * every characteristic value the band sends as hex in answers. It then connects and waits until
 * the service's handler queues message 1, then removes all its messages so the periodic sync does
 * not interfere. The Home test changes the band's temperature and heart rate and checks the shown
 * values, the alarm notification and the dial. The Test tab test clicks each command button and
 * waits for the matching reply in answers.
 */
package com.jaldano.qianzibaixiu.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldano.qianzibaixiu.AppHost;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.ui.activity.EcgActivityWatch;
import com.jaldano.qianzibaixiu.ui.activity.MainActivity;
import com.jaldano.qianzibaixiu.ui.activity.OtaUpdateActivity;
import com.jaldano.qianzibaixiu.ui.view.RoundProgressBar;
import com.zenvovio.ble.callback.BleCallbackListener;
import com.zenvovio.ble.utils.BleDataHelper;
import com.zenvovio.ble.utils.BleHelper;
import com.zenvovio.ble.utils.BleServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Home and Test tabs of the main screen with the band connected. */
@RunWith(RobolectricTestRunner.class)
public class FragmentsWithBandTest {
    private AppHost host;
    private MainActivity main;
    /**
     * This list is filled from BLE callbacks and only ever grows, so a test can wait for any
     * expected reply to appear in it.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        User user = new User();
        // A 37 degree alarm lets the Home test step the temperature just below it and then onto
        // it.
        user.setAlarmTemperature(37);
        host.signIn(user);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BleHelper helper = BleServiceManager.getBleHelper();
        // The listener is added before connect so no notification from the new connection is
        // missed.
        helper.addListener(new BleCallbackListener() {
            public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
                answers.add(BleDataHelper.bytesToHex(characteristic.getValue()));
            }
        });
        helper.connect(AppHost.BAND_ADDRESS);
        // The helper's mContext field holds an object whose mHandler runs the sync timers, both
        // reached by reflection. Message 1 being queued shows the connection finished and the
        // timers started.
        Handler timers = ReflectionHelpers.getField(ReflectionHelpers.getField(helper, "mContext"), "mHandler");
        assertTrue(AppHost.idleUntil(() -> timers.hasMessages(1)));
        // BleService's sync timers are not the subject here (BleServiceTest runs them)
        timers.removeCallbacksAndMessages(null);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsLiveValuesAndAlarmsAtTheUsersTemperature() {
        NotificationManager notes = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        host.band.temperature = 119;
        // Ten seconds of main-looper time lets Home read the band again and show the new value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(AppHost.idleUntil(() -> text(R.id.tvTemperature).equals("36.9℃")));
        // 36.9 is below the user's 37 alarm, so no notification is posted.
        assertEquals(0, shadowOf(notes).size());

        // Each step of one in the raw value moves the display by 0.1 degree: 119 shows 36.9 and
        // 120 shows 37.0. Reaching 37.0 posts exactly one notification, so the alarm fires when
        // the value equals the threshold.
        host.band.temperature = 120;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(AppHost.idleUntil(() -> text(R.id.tvTemperature).equals("37.0℃")));
        assertEquals(1, shadowOf(notes).size());
        assertTrue(text(R.id.tvAlarmTemperature).startsWith(main.getString(R.string.t_alert) + "37.0℃"));
        // 131 does not fit a signed Java byte, where it would be -125. Showing 38.1 proves the raw
        // value is widened without sign.
        host.band.temperature = 131; // 38.1 ℃: the byte is read unsigned
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(AppHost.idleUntil(() -> text(R.id.tvTemperature).equals("38.1℃")));

        host.band.heartRate = 72;
        // Leaving for the User tab and coming back to Home is what this test relies on to show the
        // new rate.
        main.findViewById(R.id.rbUser).performClick();
        main.findViewById(R.id.rbHome).performClick();
        RoundProgressBar dial = main.findViewById(R.id.mProgressHeartRate);
        // Clearing the flag first means wasInvalidated reports only redraws made after the new
        // rate arrives.
        shadowOf(dial).clearWasInvalidated();
        assertTrue(AppHost.idleUntil(() -> text(R.id.tvHeartRate).equals("72")));
        // the dial's arc is animated round to the new rate
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(dial).wasInvalidated());
        assertEquals(72, dial.getProgress(), 0);
    }

    @Test
    public void testTabButtonsAndRawHexReachTheBand() {
        main.findViewById(R.id.rbTest).performClick();
        // Idling lets the Test tab's views attach before their buttons are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        host.band.battery = 80;
        main.findViewById(R.id.btnReadBettery).performClick();
        // Each button sends one command, and the test waits for the band's reply frame to show up
        // in answers.
        assertTrue(AppHost.idleUntil(() -> answers.contains("A013000150")));
        main.findViewById(R.id.btnTimeSync).performClick();
        assertTrue(AppHost.idleUntil(() -> answers.contains("A0210000")));
        main.findViewById(R.id.btnyouxiaoqushu).performClick();
        assertTrue(AppHost.idleUntil(() -> answers.contains("A051000100")));
        // Dividing and multiplying by 60000 rounds the time down to the start of the current
        // minute. For example, 125000 ms gives 2 and then 120000 ms.
        host.band.steps.put(System.currentTimeMillis() / 60000 * 60000, 7);
        main.findViewById(R.id.btngetisTimeStepData).performClick();
        assertTrue(AppHost.idleUntil(() -> answers.contains("A05500060000000700" + "01")));

        ((EditText) main.findViewById(R.id.input)).setText("00130000");
        // Changing the level to 55 tells this reply apart from the 80 read earlier. The hex typed
        // into the input field gets the same kind of reply as the battery button.
        host.band.battery = 55;
        main.findViewById(R.id.send).performClick();
        assertTrue(AppHost.idleUntil(() -> answers.contains("A013000137")));

        main.findViewById(R.id.btnEcgWatch).performClick();
        // These two buttons only start other screens, checked here by class name.
        assertEquals(EcgActivityWatch.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnOtaUpdate).performClick();
        assertEquals(OtaUpdateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
