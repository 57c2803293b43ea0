/*
 * Robolectric tests for the new-version row on the user tab. Each test starts an AppHost, signs in
 * a blank User, builds MainActivity, clicks the rbUser button and then clicks llNewVersion. The
 * answer to that click comes back asynchronously, so each test waits with AppHost.idleUntil before
 * it asserts. There are three cases. A newer version on the api stub opens its link, an equal
 * installed version opens nothing, and an unreachable api host shows the no-new-version dialog.
 */
package com.jaldano.qianzibaixiu.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jaldano.qianzibaixiu.AppHost;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.ui.activity.MainActivity;
import com.raltatro.okhttp.utils.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentNewVersionTest {
    private AppHost host;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        host.signIn(new User());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbUser).performClick();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void aNewerVersionOpensItsDownloadLink() {
        String link = host.api.url() + "/app.apk";
        host.api.setAppVersion(2, link);
        main.findViewById(R.id.llNewVersion).performClick();
        Intent[] view = new Intent[1];
        // getNextStartedActivity removes each started intent as it returns it, so intents other
        // than ACTION_VIEW are passed over. The one-element array carries the matching intent out
        // of the lambda for the assertion below.
        assertTrue(AppHost.idleUntil(() -> (view[0] = shadowOf(main).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(view[0].getAction())));
        assertEquals(link, view[0].getDataString());
    }

    @Test
    public void theInstalledVersionOpensNoDownload() {
        // The installed versionCode becomes 2, equal to the version served next, so no update
        // should be offered.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 2;
        host.api.setAppVersion(2, host.api.url() + "/app.apk");
        main.findViewById(R.id.llNewVersion).performClick();
        // Once OkHttp has no running calls the response has arrived. Idling the main looper then
        // runs its callback before the test checks that nothing was started.
        assertTrue(AppHost.idleUntil(() -> OkHttpUtils.getClient().dispatcher().runningCallsCount() == 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anErrorShowsNoNewVersion() {
        // Loopback port 1, where nothing is expected to listen, so the version request ends in an
        // error.
        System.setProperty("api.host", "http://127.0.0.1:1");
        main.findViewById(R.id.llNewVersion).performClick();
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The error path is expected to show the dialog titled with the no_newVersion string.
        assertEquals(main.getString(R.string.no_newVersion), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
    }
}
