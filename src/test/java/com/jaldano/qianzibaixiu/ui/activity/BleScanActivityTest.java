/*
 * Follows the bind flow from the user tab with one test band. The scan list shows the band with
 * the middle signal icon. Tapping it connects, saves the address in preferences and in user 1's
 * row, and finishes with RESULT_OK. After the link drops, the helper reconnects on its own.
 * Tapping the band again then offers to unbind, and confirming cuts the link.
 */
package com.jaldano.qianzibaixiu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaldano.qianzibaixiu.AppHost;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.dialog.LoadingDialog;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.utils.SaveUtils;
import com.jaldano.qianzibaixiu.utils.UserDataBaseHelper;
import com.zenvovio.ble.utils.BleHelper;
import com.zenvovio.ble.utils.BleServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BleScanActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        User user = new User();
        // Signs in user 1 so that the bind can be saved against that user's record.
        host.signIn(user);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /**
     * Taps the bind status on the user tab and checks that the started intent targets
     * BleScanActivity. Robolectric does not launch the activity, so it is built from that intent
     * and given a second to scan.
     */
    private BleScanActivity openScan(MainActivity main) {
        main.findViewById(R.id.rbUser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tvIsBind).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BleScanActivity.class.getName(), next.getComponent().getClassName());
        BleScanActivity scan = Robolectric.buildActivity(BleScanActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return scan;
    }

    @Test
    public void bindListsConnectsSavesRetriesAndOffersToDisconnect() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A reading of -72 is expected to pick the middle signal icon.
        host.band.rssi = -72;
        BleScanActivity scan = openScan(main);
        ListView list = scan.findViewById(R.id.deviceList);
        assertEquals(1, list.getAdapter().getCount());
        ImageView icon = list.getAdapter().getView(0, null, list).findViewById(R.id.ivRssi);
        assertEquals(R.drawable.ic_rssi_mid, shadowOf(icon.getDrawable()).getCreatedFromResId());

        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // A LoadingDialog is shown while the connection is being made.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        // The connect result arrives from another thread, so the looper is pumped until the scan
        // screen finishes.
        assertTrue(AppHost.idleUntil(scan::isFinishing));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals(AppHost.BAND_ADDRESS, SaveUtils.getlastdevice());
        assertEquals(AppHost.BAND_ADDRESS, UserDataBaseHelper.queryByUser_id(1).getBleMacAdress());

        // Keeps the helper so its link state can be checked after the drop.
        BleHelper helper = BleServiceManager.getBleHelper();
        host.band.drop();
        assertFalse(helper.isDeviceConnected());
        // Three seconds of looper time let the helper's retry come due; idleUntil then waits for
        // the reconnect itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(AppHost.idleUntil(helper::isDeviceConnected));

        // The band is now bound and connected, so the same tap brings up a prompt instead of
        // connecting.
        scan = openScan(main);
        list = scan.findViewById(R.id.deviceList);
        list.performItemClick(null, 0, 0);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the prompt unbinds, so the band must no longer be linked.
        prompt.findViewById(R.id.dialog_sure).performClick();
        assertFalse(host.band.linked());
    }
}
