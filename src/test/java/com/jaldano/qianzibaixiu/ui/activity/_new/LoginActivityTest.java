/*
 * Tests how the login screen routes the user, against the API that AppHost serves. The static
 * helpers open, submit and next are shared with RegistActivityTest. open builds a fresh
 * LoginActivity, submit fills both fields and clicks login, and next waits for the screen the app
 * starts. The tests cover a first login going to the year picker and a later one storing the
 * profile and opening MainActivity. They also cover quick login from a saved token, rejected
 * passwords, and a 401 that clears the token and reopens the login screen.
 */
package com.jaldano.qianzibaixiu.ui.activity._new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jaldano.qianzibaixiu.AppHost;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.ui.activity.MainActivity;
import com.jaldano.qianzibaixiu.ui.activity.PickYearAcitivity;
import com.jaldano.qianzibaixiu.utils.SaveUtils;
import com.jaldano.qianzibaixiu.utils.UserDataBaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    static LoginActivity open() {
        // setup() runs create, start and resume. After it the views exist and any quick login from
        // a saved token has already begun.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static void submit(LoginActivity login, String email, String psw) {
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPsw)).setText(psw);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** The next screen the app starts, once the HTTP answers it waits for have arrived. */
    static String next(Activity activity) {
        // A lambda can only capture effectively final locals, so the one-element array lets it
        // keep the intent it finds. getNextStartedActivity hands each intent out once, so it must
        // be saved on the first non-null poll.
        Intent[] next = new Intent[1];
        assertTrue(AppHost.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
        return next[0].getComponent().getClassName();
    }

    @Test
    public void firstLoginOpensTheWizardALaterOneStoresTheUserAndOpensMain() {
        host.api.addUser("ann@example.com", "secret1");
        LoginActivity first = open();
        submit(first, "ann@example.com", "secret1");
        // The profile has no nickname yet, and the login goes to the year picker. Once a nickname
        // is set below, the same credentials lead to MainActivity.
        assertEquals(PickYearAcitivity.class.getName(), next(first));
        // The token is stored even though the wizard opens instead of the main screen.
        assertTrue(!SaveUtils.getaccess_token().isEmpty());

        host.api.profile("ann@example.com").put("nickname", "Ann");
        // Clearing the token keeps the second LoginActivity off the quick-login path, so its form
        // is shown and submitted.
        SaveUtils.setaccess_token(null);
        LoginActivity later = open();
        submit(later, "ann@example.com", "secret1");
        assertEquals(MainActivity.class.getName(), next(later));
        // The fetched profile is cached in the local user table under id 1, the same id saved as
        // the last user.
        assertEquals("Ann", UserDataBaseHelper.queryByUser_id(1).getNickName());
        assertEquals(1, SaveUtils.getlastUserId());
        assertTrue(later.isFinishing());
    }

    @Test
    public void aShortPasswordAndAWrongPasswordAreTold() {
        host.api.addUser("ann@example.com", "secret1");
        LoginActivity login = open();
        // A five-character password is rejected on the device with the t_psw_l toast. "secret2" is
        // long enough to reach the server, whose error text becomes the toast.
        submit(login, "ann@example.com", "12345");
        assertEquals(login.getString(R.string.t_psw_l), ShadowToast.getTextOfLatestToast());
        submit(login, "ann@example.com", "secret2");
        assertTrue(AppHost.idleUntil(() -> "Username or Password error".equals(ShadowToast.getTextOfLatestToast())));
        // Neither attempt starts a screen or stores a token.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(SaveUtils.getaccess_token().isEmpty());
    }

    @Test
    public void quickLoginFetchesTheProfileWithTheSavedTokenThenUsesTheCachedUser() {
        // addUser returns a token, and saving it before open sends onCreate down the quick-login
        // path that fetches the profile.
        SaveUtils.setaccess_token(host.api.addUser("ann@example.com", "secret1"));
        host.api.profile("ann@example.com").put("nickname", "Ann");
        LoginActivity fetching = open();
        assertEquals(MainActivity.class.getName(), next(fetching));
        assertEquals("Ann", UserDataBaseHelper.queryByUser_id(1).getNickName());

        // The user is now cached, so the second open starts MainActivity at once with no request.
        // It never inflates the form, which is why etEmail is null.
        LoginActivity cached = open();
        assertEquals(MainActivity.class.getName(), shadowOf(cached).getNextStartedActivity().getComponent().getClassName());
        assertNull(cached.findViewById(R.id.etEmail));
        assertTrue(cached.isFinishing());
    }

    @Test
    public void a401ClearsTheTokenAndReturnsToLogin() {
        // The API never issued "stale", so the profile request made at open gets a 401.
        SaveUtils.setaccess_token("stale");
        LoginActivity login = open();
        Intent[] back = new Intent[1];
        assertTrue(AppHost.idleUntil(() -> (back[0] = shadowOf(login).getNextStartedActivity()) != null));
        assertEquals(LoginActivity.class.getName(), back[0].getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK replaces the whole task with a fresh login screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back[0].getFlags());
        assertTrue(SaveUtils.getaccess_token().isEmpty());
        // The token is now empty, so this instance shows the form instead of retrying quick login.
        assertNotNull(login.findViewById(R.id.etEmail));
    }
}
