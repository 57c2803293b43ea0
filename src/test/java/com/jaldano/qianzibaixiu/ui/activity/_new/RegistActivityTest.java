/*
 * Tests the screen behind both the register and reset-password links of the login form. askCaptcha
 * opens it from the chosen link, enters the email and requests a captcha. The test then reads the
 * code back from the API in place of the mail. submit enters the code and password and clicks the
 * title-bar button. Registering checks the 60-second resend countdown on the main looper's clock.
 * Resetting finishes the screen and lets the login form sign in with the new password.
 */
package com.jaldano.qianzibaixiu.ui.activity._new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldano.qianzibaixiu.AppHost;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.ui.activity.PickYearAcitivity;
import com.jaldano.qianzibaixiu.utils.SaveUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** Opens the screen from the login form's link and asks a captcha for the email. */
    private RegistActivity askCaptcha(LoginActivity login, int link, String email) {
        // Both links start RegistActivity. The intent the login screen started is passed to the
        // build, so the new screen gets the same extras.
        login.findViewById(link).performClick();
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) regist.findViewById(R.id.etEmail)).setText(email);
        regist.findViewById(R.id.tvGetAuthCode).performClick();
        // The API records the last captcha per email. A non-null value shows the request arrived
        // and gives the test the code to submit.
        assertTrue(AppHost.idleUntil(() -> host.api.lastCaptcha(email) != null));
        return regist;
    }

    private void submit(RegistActivity regist, String code, String psw) {
        ((EditText) regist.findViewById(R.id.etAuthCode)).setText(code);
        ((EditText) regist.findViewById(R.id.etPsw)).setText(psw);
        regist.findViewById(R.id.btnTitleRight).performClick();
    }

    @Test
    public void registerWithTheMailedCaptchaWhileTheCountdownRuns() {
        LoginActivity login = LoginActivityTest.open();
        RegistActivity regist = askCaptcha(login, R.id.tvRegist, "bob@example.com");
        TextView getCode = regist.findViewById(R.id.tvGetAuthCode);
        // After the captcha request, the button turns unclickable and counts down from 60. Thirty
        // seconds of looper time brings it to 30, and another thirty restore the original label
        // and make it clickable again.
        assertTrue(AppHost.idleUntil(() -> !getCode.isClickable()));
        assertEquals(String.format(regist.getString(R.string.tv_can_repeat), 60), getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(String.format(regist.getString(R.string.tv_can_repeat), 30), getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(regist.getString(R.string.tv_get_verification_code), getCode.getText().toString());
        assertTrue(getCode.isClickable());

        // Submitting after the countdown has ended still works, because the code is the last one
        // issued for this email.
        submit(regist, host.api.lastCaptcha("bob@example.com"), "secret1");
        // A new account goes to the year picker like a first login, with a token saved.
        assertEquals(PickYearAcitivity.class.getName(), LoginActivityTest.next(regist));
        assertFalse(SaveUtils.getaccess_token().isEmpty());
    }

    @Test
    public void resetPasswordWithACaptchaThenLogInWithTheNewOne() {
        host.api.addUser("ann@example.com", "secret1");
        LoginActivity login = LoginActivityTest.open();
        RegistActivity reset = askCaptcha(login, R.id.tvResetPsw, "ann@example.com");
        submit(reset, host.api.lastCaptcha("ann@example.com"), "secret2");
        // In reset mode the screen finishes on success instead of opening another screen.
        assertTrue(AppHost.idleUntil(reset::isFinishing));
        assertEquals(reset.getString(R.string.t_res_done), ShadowToast.getTextOfLatestToast());

        // The login form opened before is still usable. The new password is accepted, and with no
        // nickname set it leads to the year picker.
        LoginActivityTest.submit(login, "ann@example.com", "secret2");
        assertEquals(PickYearAcitivity.class.getName(), LoginActivityTest.next(login));
    }
}
