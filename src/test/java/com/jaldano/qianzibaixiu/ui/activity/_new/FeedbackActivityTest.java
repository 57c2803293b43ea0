/*
 * Checks the feedback screen against the API that AppHost serves. With the content field empty,
 * the title-bar send button only shows the input error toast. Once content is filled in, the send
 * reaches the server, which stores the contact and content, and the screen finishes with a success
 * toast. A token from addUser is saved first so the request is made as a signed-in user.
 */
package com.jaldano.qianzibaixiu.ui.activity._new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jaldano.qianzibaixiu.AppHost;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.utils.SaveUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void anEmptyFieldIsToldAndSentFeedbackIsStored() {
        SaveUtils.setaccess_token(host.api.addUser("ann@example.com", "secret1"));
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.etFBContact)).setText("ann@example.com");
        // The contact is filled in but the content is still empty, so validation stops before any
        // request is made.
        feedback.findViewById(R.id.btnTitleRight).performClick();
        assertEquals(feedback.getString(R.string.input_err), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.etFBContent)).setText("The band loses its pairing");
        feedback.findViewById(R.id.btnTitleRight).performClick();
        // Sending is asynchronous. The screen finishing is the sign that the server answered, so
        // the toast and the stored entry are checked only after it.
        assertTrue(AppHost.idleUntil(feedback::isFinishing));
        assertEquals(feedback.getString(R.string.suc_fb), ShadowToast.getTextOfLatestToast());
        // Each test starts a fresh host, so this send is the first entry in the server's feedback
        // list.
        assertEquals("ann@example.com", host.api.feedback().get(0).get("contact"));
        assertEquals("The band loses its pairing", host.api.feedback().get(0).get("content"));
    }
}
