/*
 * Checks several small helpers, one test each: JsonUtil's error texts, DateUtils' hourly sums and
 * 12-to-24-hour conversion, NotifyUtil's notifications, the LoadingDialog and TipDialog views, and
 * the date-triggered dialog of Fuck.mFuck. The tests run with a plain Application instead of the
 * app's own, and they read results from Robolectric shadows or the views.
 */
package com.zenvovio.ble.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.dialog.LoadingDialog;
import com.jaldano.qianzibaixiu.utils.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LeafRulesTest {

    @Test
    public void errorMessagesAreMappedByCodeOutsideChinese() {
        // Codes 10103 and 401 get fixed text whatever the message says; a code without a mapping,
        // such as 5, falls back to the server's message.
        assertEquals("Username or Password error", JsonUtil.getErrorCMsg("{\"ret\":10103,\"message\":\"x\"}"));
        assertEquals("Not logged in", JsonUtil.getErrorCMsg("{\"ret\":401,\"message\":\"x\"}"));
        assertEquals("server says", JsonUtil.getErrorCMsg("{\"ret\":5,\"message\":\"server says\"}"));
    }

    @Test
    public void minutesFoldIntoTwentyFourHourlySums() {
        byte[] day = new byte[1440];
        for (int i = 0; i < day.length; i++) {
            // (byte) 200 is stored as -56; the expected 12000 per hour means each byte is summed
            // unsigned, as signed bytes would give 60 × -56 = -3360.
            day[i] = (byte) 200;
        }
        // 1440 minutes over 24 hours: hour 0 sums minutes 0 to 59, and hour 23 sums minutes 1380
        // to 1439.
        int[] hours = DateUtils.getMinuteSumFor24Copies(day);
        assertEquals(24, hours.length);
        assertEquals(60 * 200, hours[0]);
        assertEquals(60 * 200, hours[1]);
        assertEquals(60 * 200, hours[23]);
    }

    @Test
    public void twelveHourClockTurnsIntoTwentyFour() {
        DateUtils dates = DateUtils.getInstance();
        // From these values the flag marks the morning: 12 with true becomes 0, 12 with false
        // stays 12, 3 with false becomes 15, and 3 with true stays 3.
        assertEquals(12, dates.changeTimeTo24(12, false));
        assertEquals(0, dates.changeTimeTo24(12, true));
        assertEquals(15, dates.changeTimeTo24(3, false));
        assertEquals(3, dates.changeTimeTo24(3, true));
    }

    @Test
    public void notificationCarriesTitleAndTextAndOnlyItsOwnSoundAndVibration() {
        Context context = RuntimeEnvironment.getApplication();
        // Gives the device a default notification sound, so a notification that asks for sound has
        // a URI to carry.
        Settings.System.putString(context.getContentResolver(), Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/1");
        NotifyUtil notifyUtil = new NotifyUtil(context);
        // The two booleans after id 6 ask for sound and vibration; the second call, id 7, asks for
        // neither and must carry no sound and no vibration pattern.
        notifyUtil.setNotify("Alarm", "38.5", "t", R.drawable.ic_launcher,
                R.drawable.ic_launcher, 6, true, true, null);
        notifyUtil.setNotify("Alarm", "38.5", "t", R.drawable.ic_launcher,
                R.drawable.ic_launcher, 7, false, false, null);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(org.robolectric.Shadows.shadowOf(manager).getNotification(6).sound);
        Notification n = org.robolectric.Shadows.shadowOf(manager).getNotification(7);
        assertEquals("Alarm", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("38.5", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(n.sound);
        assertNull(n.vibrate);
    }

    @Test
    public void loadingDialogShowsItsMessageAndUpdateChangesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = new LoadingDialog(activity, "Connecting");
        dialog.show();
        // The same TextView is read again after update, so update must change its text in place.
        TextView message = (TextView) dialog.findViewById(R.id.progressMessage);
        assertEquals("Connecting", message.getText().toString());
        dialog.update("Done");
        assertEquals("Done", message.getText().toString());
    }

    @Test
    public void tipDialogWithoutLeftTextHidesThatButtonAndItsDivider() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TipDialog tip = new TipDialog(activity, "Disconnect?", null, "OK").show(null, null);
        View left = tip.rightButton.getRootView().findViewById(R.id.dialog_cancel);
        assertEquals(View.GONE, left.getVisibility());
        // The divider is taken as the second child of the cancel button's parent, so changing that
        // layout's order breaks this check.
        assertEquals(View.GONE, ((ViewGroup) left.getParent()).getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, tip.rightButton.getVisibility());
        assertTrue(tip.isShowing());
    }

    @Test
    public void expiryDialogShowsOnlyOnceTheDateIsReached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar c = Calendar.getInstance();
        // Digits are joined without padding, so 7 March 2024 gives 202437, and today + 1 is
        // 202438.
        int today = Integer.parseInt(c.get(Calendar.YEAR) + "" + (c.get(Calendar.MONTH) + 1) + c.get(Calendar.DAY_OF_MONTH));
        Fuck.mFuck(activity, today + 1);
        // Robolectric clears the latest dialog between tests, so null here means the date after
        // today showed nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Fuck.mFuck(activity, today);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
