/*
 * Starts the app host, opens the login screen, and checks that submitting a password with no email
 * shows the empty-email toast.
 */
package com.jaldano.qianzibaixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.jaldano.qianzibaixiu.ui.activity._new.LoginActivity;
import com.zenvovio.ble.utils.BleServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppHost host;

    /**
     * Each test gets a fresh host: granted permissions, a bound BLE helper and a running API
     * server.
     */
    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    /**
     * stop ends the service's workers and clears the tabs' static fragments before the next test
     * starts.
     */
    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void startShowsTheLoginFormAndTellsAnEmptyEmail() {
        assertNotNull(MyApplication.getInstance());
        // Non-null only because AppHost.start passed BleService's binder to the connection the
        // manager opened.
        assertNotNull(BleServiceManager.getBleHelper());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(login.findViewById(R.id.etEmail));
        ((EditText) login.findViewById(R.id.etPsw)).setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();
        // The latest toast must carry the text of R.string.t_em.
        assertEquals(login.getString(R.string.t_em), ShadowToast.getTextOfLatestToast());
    }
}
