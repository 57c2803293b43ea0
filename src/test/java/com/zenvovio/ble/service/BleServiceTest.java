/*
 * Robolectric tests of BleService with the AppHost band stub and a signed-in user. The service's
 * timer Handler is reached by reflection through BleHelper's mContext. workerRunning scans all
 * threads for frames of BleService's nested classes, so the tests can wait for a worker to start
 * or end. The first test checks the open commands, clock sync, and the day's step, heart-rate and
 * temperature blocks stored and shown. The others check that timers stay stopped after a drop
 * during a worker and after onDestroy, and that connecting to a second band and a failed discovery
 * are reported.
 */
package com.zenvovio.ble.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.jaldano.qianzibaixiu.AppHost;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.entity.UserData;
import com.jaldano.qianzibaixiu.ui.activity.MainActivity;
import com.jaldano.qianzibaixiu.utils.UserDataDataBaseHelper;
import com.zenvovio.ble.callback.BleCallbackListener;
import com.zenvovio.ble.utils.BleDataHelper;
import com.zenvovio.ble.utils.BleHelper;
import com.zenvovio.ble.utils.BleServiceManager;
import com.zenvovio.ble.stub.Band;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        User user = new User();
        host.signIn(user);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** Ten step blocks (a count of 0A) and one heart-rate and one temperature block, all at 08:00 today and after. */
    @Test
    public void connectionOpensSyncsClockAndStoresAllBlocksOfTheDay() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        long t = c.getTimeInMillis();
        // These are ten samples 2 minutes apart from 08:00, 10 steps each. The last is at 08:18,
        // which is minute 498, and the total is 100.
        for (int i = 0; i < 10; i++) host.band.steps.put(t + i * 120000L, 10);
        host.band.heartRates.put(t, 72);
        // 300,000 ms is 5 minutes, so this sample lands at minute 485.
        host.band.heartRates.put(t + 300000, 75);
        host.band.temperatures.put(t, 120);
        // The band clock runs one hour behind; after the sync it must be within 2 s of the phone.
        host.band.clockOffset = -3600000;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        BleHelper helper = BleServiceManager.getBleHelper();
        // Writes are reported from other threads while the test reads, so a concurrent list is
        // used.
        final List<String> sent = new CopyOnWriteArrayList<>();
        helper.addListener(new BleCallbackListener() {
            public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
                // Each written command is kept as hex so the open commands can be matched.
                sent.add(BleDataHelper.bytesToHex(characteristic.getValue()));
            }
        });
        helper.connect(AppHost.BAND_ADDRESS);
        // This is the Handler of the BleService held in BleHelper's mContext, whose messages 1 and
        // 2 are read here as the timers.
        Handler timers = ReflectionHelpers.getField(ReflectionHelpers.getField(helper, "mContext"), "mHandler");
        // the open commands go out from a worker thread, 500 ms apart
        assertTrue(AppHost.idleUntil(() -> timers.hasMessages(1)
                && sent.containsAll(Arrays.asList("0022000101", "0023000101", "0024000101", "00170000", "005C000101"))));
        assertTrue(AppHost.idleUntil(() -> Math.abs(host.band.clockOffset) < 2000));

        // the minute timer's worker asks for the step blocks; one round is let run. The 5-minute
        // timer waits 82 s of real time before its requests: those are sent here instead
        timers.removeMessages(2);
        assertTrue(AppHost.idleUntil(() -> !workerRunning())); // the open commands' worker has ended
        // Looper time advances 1 s at a time until the minute timer starts its worker.
        while (!workerRunning()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The round is let finish, and that round is expected to have sent 00510000.
        assertTrue(AppHost.idleUntil(() -> !workerRunning()));
        assertTrue(sent.contains("00510000"));
        // All timers are removed so that no further rounds run while the remaining blocks are
        // drained.
        timers.removeCallbacksAndMessages(null);
        assertTrue(AppHost.idleUntil(host.band.steps::isEmpty));
        // Temperature and heart-rate blocks are requested directly instead of through the 5-minute
        // timer.
        BleDataHelper.sendTemperatureNumberBlocksCMD();
        assertTrue(AppHost.idleUntil(host.band.temperatures::isEmpty));
        BleDataHelper.sendHeartRateNumberBlocksCMD();
        assertTrue(AppHost.idleUntil(host.band.heartRates::isEmpty));

        UserData day = UserDataDataBaseHelper.queryForday(1, t, AppHost.BAND_ADDRESS).get(0);
        byte[] steps = Base64.decode(day.getStepByteArraysBase64(), Base64.NO_WRAP);
        byte[] heart = Base64.decode(day.getHeartRateByteArraysBase64(), Base64.NO_WRAP);
        assertEquals(10, steps[498]);
        // Minute 499 is 08:19, after the last sample, so it stays 0.
        assertEquals(0, steps[499]);
        assertEquals(72, heart[480]);
        assertEquals(75, heart[485]);
        assertEquals(120, Base64.decode(day.getTemperatureByteArraysBase64(), Base64.NO_WRAP)[480]);
        // After 2 s of looper time, the step label is expected to show the day's total of 10 × 10
        // = 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("100" + main.getString(R.string.step2), ((TextView) main.findViewById(R.id.tvTodayStep)).getText().toString());
    }

    /** The band drops while the minute timer's worker waits; later, connected again, the service is destroyed. */
    @Test
    public void timersStayStoppedAfterADropDuringAWorkerAndAfterDestroy() {
        BleHelper helper = BleServiceManager.getBleHelper();
        BleService service = ReflectionHelpers.getField(helper, "mContext");
        Handler timers = ReflectionHelpers.getField(service, "mHandler");
        helper.connect(AppHost.BAND_ADDRESS);
        // This waits until the open commands' worker has ended and timer 1 is armed.
        assertTrue(AppHost.idleUntil(() -> timers.hasMessages(1) && !workerRunning()));
        // Removing timer 2 makes the next worker to start the minute timer's.
        timers.removeMessages(2);
        while (!workerRunning()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The band drops while that worker is running.
        host.band.drop();
        assertTrue(AppHost.idleUntil(() -> !workerRunning()));
        // Neither timer may be armed again after the drop.
        assertFalse(timers.hasMessages(1) || timers.hasMessages(2));

        helper.connect(AppHost.BAND_ADDRESS);
        // Connecting again arms both timers.
        assertTrue(AppHost.idleUntil(() -> timers.hasMessages(1) && timers.hasMessages(2) && !workerRunning()));
        // onDestroy is called directly, and both timers must be gone afterwards.
        service.onDestroy();
        assertFalse(timers.hasMessages(1) || timers.hasMessages(2));
    }

    /** A second band is connected while the first one's GATT is still kept; then its service discovery fails. */
    @Test
    public void connectReachesTheNewAddressAndAFailedDiscoveryIsTold() {
        // This is a second band stub with its own name and address.
        Band second = new Band("Band2", "C4:12:34:56:78:9B");
        BleHelper helper = BleServiceManager.getBleHelper();
        Handler timers = ReflectionHelpers.getField(ReflectionHelpers.getField(helper, "mContext"), "mHandler");
        final List<String> heard = new CopyOnWriteArrayList<>();
        helper.addListener(new BleCallbackListener() {
            public void onServicesDiscoveredError() {
                heard.add("error");
            }
        });
        helper.connect(AppHost.BAND_ADDRESS);
        assertTrue(AppHost.idleUntil(() -> timers.hasMessages(1) && !workerRunning()));
        timers.removeMessages(1); // so that the wait below is for the second band's timers
        // The first band's link is dropped but its GATT is kept.
        helper.disconnectDontClose();
        helper.connect(second.getAddress());
        assertTrue(AppHost.idleUntil(() -> second.linked() && timers.hasMessages(1) && !workerRunning()));
        // Only the second band may be linked.
        assertFalse(host.band.linked());

        // the phone's stack reports that discovery failed
        BluetoothGatt gatt = helper.getCurrentBluetoothGatt();
        // The failure is delivered straight to the GATT callback of the current connection.
        shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_FAILURE);
        assertTrue(AppHost.idleUntil(() -> heard.contains("error")));
        // After the failed discovery the helper is disconnected and the second band unlinked.
        assertTrue(helper.isDeviceDisconnected());
        assertFalse(second.linked());
    }

    /**
     * This returns true if any thread's stack holds a frame whose class name starts with
     * BleService's name followed by $.
     */
    private static boolean workerRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(BleService.class.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }
}
