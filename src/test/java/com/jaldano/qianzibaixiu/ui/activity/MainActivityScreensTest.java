/*
 * Robolectric checks that MainActivity and the screens it launches open where the app opens them.
 * setUp registers a user on the AppHost fake server, stores that user's token and profile, then
 * builds LoginActivity and follows the intent it starts into MainActivity, which both tests share
 * as `main`. The `next` helper waits until an activity has been started and then builds it from
 * its own intent. The `open` helper clicks a User-tab entry and returns the title of the screen
 * that opens. tearDown stops the host after each test.
 */
package com.jaldano.qianzibaixiu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.jaldano.qianzibaixiu.AppHost;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.ui.activity._new.LoginActivity;
import com.jaldano.qianzibaixiu.ui.fragment.HomeFragment;
import com.jaldano.qianzibaixiu.ui.fragment.MenstruationFragment;
import com.jaldano.qianzibaixiu.ui.fragment.TendencyFragment;
import com.jaldano.qianzibaixiu.ui.fragment.TestFragment;
import com.jaldano.qianzibaixiu.ui.fragment.UserFragment;
import com.jaldano.qianzibaixiu.utils.SaveUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Each screen opens from where the app opens it: the login's quick path opens Main, Main's tabs, the User tab's entries. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityScreensTest {
    private AppHost host;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        // The token that addUser returns is stored before LoginActivity is built; setUp relies on
        // the login then starting MainActivity itself, and the cast below fails if it starts
        // anything else.
        SaveUtils.setaccess_token(host.api.addUser("ann@example.com", "secret1"));
        // The nickname and birthday are placed on the server profile before login, so the User tab
        // can later show "Ann".
        host.api.profile("ann@example.com").put("nickname", "Ann");
        host.api.profile("ann@example.com").put("birthday", "1990-06-23");
        main = (MainActivity) next(Robolectric.buildActivity(LoginActivity.class).setup().get());
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** Builds the screen the activity started last, once the HTTP answers it waits for have arrived. */
    private static Activity next(Activity from) {
        Intent[] next = new Intent[1];
        // A one-element array holds the intent because the lambda can only capture effectively
        // final locals. idleUntil keeps polling for a started intent, and the assertion fails if
        // none ever appears.
        assertTrue(AppHost.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        try {
            // The class is resolved from the intent's component name, so the screen is built with
            // the intent that started it, extras included.
            Class<? extends Activity> screen = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            // The checked exception becomes an AssertionError, so an unknown class fails the test
            // instead of needing a throws clause.
            throw new AssertionError(e);
        }
    }

    private String open(int entry) {
        main.findViewById(entry).performClick();
        // Each entry is identified only by the title the new screen shows in tvBaseTitle.
        return ((TextView) next(main).findViewById(R.id.tvBaseTitle)).getText().toString();
    }

    @Test
    public void eachTabShowsItsFragment() {
        int[] tabs = {R.id.rbHome, R.id.rbTendency, R.id.rbMenstruation, R.id.rbUser, R.id.rbTest};
        // The assertions below use these objects directly, so they hold only if newInstance
        // returns the instance MainActivity actually shows.
        Fragment[] pages = {HomeFragment.newInstance(), TendencyFragment.newInstance(), MenstruationFragment.newInstance(),
                UserFragment.newInstance(), TestFragment.newInstance()};
        // The tabs run from last to first, pairing tabs[i] with pages[i], so Home is checked last,
        // after the other four.
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            // Idling the main looper lets the page change and fragment lifecycle run before the
            // resumed and visible checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(pages[i].isResumed() && pages[i].getUserVisibleHint());
            // Each page's root view must sit directly inside the vpMain pager.
            assertSame(main.findViewById(R.id.vpMain), pages[i].getView().getParent());
        }
    }

    @Test
    public void userTabEntriesOpenTheirScreens() {
        main.findViewById(R.id.rbUser).performClick();
        // "Ann" comes from the nickname set on the server profile in setUp.
        assertEquals("Ann", ((TextView) main.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals(main.getString(R.string.user_mg), open(R.id.llUser));
        assertEquals(main.getString(R.string.select_device), open(R.id.tvIsBind));
        assertEquals(main.getString(R.string.faq), open(R.id.llFAQ));
        assertEquals(main.getString(R.string.ys), open(R.id.llYS));
        assertEquals(main.getString(R.string.fb), open(R.id.llFeedback));
        main.findViewById(R.id.llAbout).performClick();
        Activity about = next(main);
        // The About screen shows the version label followed by "v 1.0".
        assertEquals(main.getString(R.string.version) + "v 1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        main.findViewById(R.id.llOtaUpdate).performClick();
        // With no band connected here, the OTA entry opens no screen and shows the tip_bind toast
        // instead.
        assertEquals(main.getString(R.string.tip_bind), ShadowToast.getTextOfLatestToast());
    }
}
