/*
 * Robolectric tests of the band firmware update. setUp connects BleHelper to the AppHost band and
 * waits for the link. dfuActivity waits for the drop, lets 2 s of looper time pass, and finds the
 * DfuActivity intent aimed at the band's FF address. dfuService picks the DfuService intent, and
 * assertReconnected waits for the band to link again. The tests cover four cases: a full update
 * from the user tab with a remembered result, a missing firmware file, an upload aborted by a
 * progress broadcast, and a link lost before update mode. Every case ends in a reconnection.
 */
package com.melvolio.dfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.jaldano.qianzibaixiu.AppHost;
import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.ui.activity.MainActivity;
import com.zenvovio.ble.utils.BleHelper;
import com.zenvovio.ble.utils.BleServiceManager;
import com.zenvovio.ble.utils.PreferencesHelper;
import com.zenvovio.ble.utils.ble.DfuFileDownload;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DfuUtilTest {
    private AppHost host;
    private BleHelper helper;
    /**
     * Activities and services started by the code under test are read from this application's
     * shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        helper = BleServiceManager.getBleHelper();
        helper.connect(AppHost.BAND_ADDRESS);
        assertTrue(AppHost.idleUntil(helper::isDeviceConnected));
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** After DfuUtil.start: the app's thread drops the link, the band comes back as FF…; Android's part of opening DfuActivity. */
    private ActivityController<DfuActivity> dfuActivity() throws Exception {
        // This polls up to 300 × 10 ms = 3 s for the link to drop and stops early once it has.
        for (int i = 0; i < 300 && !helper.isDeviceDisconnected(); i++) {
            Thread.sleep(10);
        }
        // Two seconds of main-looper time let delayed steps post the DfuActivity start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent intent;
        // Each call removes one started intent, so activities started before DfuActivity are
        // skipped.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(DfuActivity.class.getName()));
        assertEquals("FF:12:34:56:78:9A", ((BluetoothDevice) intent.getParcelableExtra("device")).getAddress());
        // The activity is only created here; callers add start and resume when it must run.
        return Robolectric.buildActivity(DfuActivity.class, intent).create();
    }

    /** The DfuService intent DfuActivity started, or null. */
    private Intent dfuService() {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(DfuService.class.getName()));
        return intent;
    }

    /** The band comes back under its own address and the app connects to it again. */
    private void assertReconnected() {
        // Twelve seconds of looper time let the delayed reconnect steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertTrue(AppHost.idleUntil(() -> helper.isDeviceConnected() && host.band.linked()));
    }

    @Test
    public void userTabUpdatesTheBandAndReconnects() throws Exception {
        // The api stub serves a firmware of 3000 zero bytes.
        host.api.setFirmware("2.1", "20240101", new byte[3000]);
        MyApplication.getInstance().setCurrentUser(new User());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A stored version message shows that the firmware check finished before the update is
        // started.
        assertTrue(AppHost.idleUntil(() -> PreferencesHelper.getInstance().getLastDfuVersionMessage() != null));
        ((ViewPager) main.findViewById(R.id.vpMain)).setCurrentItem(3);
        // Idling lays out page 3, the user tab, so llOtaUpdate can be clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.llOtaUpdate).performClick();

        ActivityController<DfuActivity> dfu = dfuActivity().start().resume();
        // The service is built from the intent DfuActivity started. startCommand runs the upload
        // inside the test, and idling delivers its progress to the activity.
        Robolectric.buildService(DfuService.class, dfuService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.dfu_status_completed),
                ((TextView) dfu.get().findViewById(R.id.mTextPercentage)).getText().toString());
        // After 300 ms the activity is expected to have shown the update_ok toast and to be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(main.getString(R.string.update_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(dfu.get().isFinishing());
        assertReconnected();

        // remembered: a second update of the same band does nothing
        assertTrue(PreferencesHelper.getInstance().getLastDfuDeviceMac(AppHost.BAND_ADDRESS));
        // The band is already marked as updated, so this click must leave the latest dialog not
        // showing.
        main.findViewById(R.id.llOtaUpdate).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a later ordinary drop is not taken for the update's: the app reconnects as usual
        host.band.drop();
        // Four seconds of looper time pass for the ordinary reconnect after the drop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(AppHost.idleUntil(helper::isDeviceConnected));
    }

    @Test
    public void missingFileFailsAndReconnects() throws Exception {
        Activity ui = Robolectric.buildActivity(Activity.class).setup().get();
        // No firmware was set on the api stub, so there is no file to flash.
        new DfuUtil().start(ui, AppHost.BAND_ADDRESS);
        ActivityController<DfuActivity> dfu = dfuActivity();
        assertTrue(dfu.get().isFinishing());
        // No DfuService was started, and DfuActivity is finishing on its own.
        assertNull(dfuService());
        assertReconnected();
        // A failed update does not mark the band as updated.
        assertFalse(PreferencesHelper.getInstance().getLastDfuDeviceMac(AppHost.BAND_ADDRESS));
    }

    @Test
    public void abortedUploadClosesAndReconnects() throws Exception {
        host.api.setFirmware("2.1", "20240101", new byte[3000]);
        // The firmware check is run directly, since no MainActivity triggers it here.
        DfuFileDownload.checkDfuVersion();
        assertTrue(AppHost.idleUntil(() -> PreferencesHelper.getInstance().getLastDfuVersionMessage() != null));
        Activity ui = Robolectric.buildActivity(Activity.class).setup().get();
        new DfuUtil().start(ui, AppHost.BAND_ADDRESS);
        ActivityController<DfuActivity> dfu = dfuActivity().start().resume();
        // This sends the progress broadcast the DFU library uses, carrying -7. The activity is
        // expected to finish and the band to reconnect.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS")
                .putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", -7));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(dfu.get().isFinishing());
        assertReconnected();
    }

    @Test
    public void linkLostBeforeUpdateModeReconnects() throws Exception {
        Activity ui = Robolectric.buildActivity(Activity.class).setup().get();
        // The link is dropped before start, and DfuUtil must still bring the band back.
        host.band.drop();
        new DfuUtil().start(ui, AppHost.BAND_ADDRESS);
        assertReconnected();
    }
}
