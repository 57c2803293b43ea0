/*
 * Robolectric test for the user tab of MainActivity. It signs in a user with a nickname, an alarm
 * of 38 and a 4x4 avatar, then opens the tab. The test checks that the name, avatar and alarm text
 * are shown. It then turns the alarm wheel twice through pickAlarm and checks both the label and
 * the temperature stored in the user database after each pick.
 */
package com.jaldano.qianzibaixiu.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldano.qianzibaixiu.AppHost;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.ui.activity.MainActivity;
import com.jaldano.qianzibaixiu.ui.view.WheelView;
import com.jaldano.qianzibaixiu.utils.UserDataBaseHelper;
import com.zenvovio.ble.utils.ImageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
    private AppHost host;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        User user = new User();
        user.setNickName("Ann");
        user.setAlarmTemperature(38);
        // An encoded blank bitmap gives the user an avatar, so ivHead is expected to hold a
        // BitmapDrawable.
        user.setImageBase64(ImageUtil.convertToBase64(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        host.signIn(user);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbUser).performClick();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** Turns the alarm wheel to the position and confirms it. */
    private void pickAlarm(TextView alarm, int position) {
        // The click opens the wheel dialog. The newest dialog is read again for each step because
        // the click is what creates it.
        alarm.performClick();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel1)).setSelection(position);
        // Only the done button commits the selection to the label and the database.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
    }

    @Test
    public void tabShowsTheUserAndTheAlarmWheelStoresTheTemperature() {
        assertEquals("Ann", ((TextView) main.findViewById(R.id.tvUserName)).getText().toString());
        assertTrue(((ImageView) main.findViewById(R.id.ivHead)).getDrawable() instanceof BitmapDrawable);
        TextView alarm = main.findViewById(R.id.tvTemperatureAlarm);
        assertEquals("38℃", alarm.getText().toString());

        // As this test expects, wheel position 3 shows 32℃.
        pickAlarm(alarm, 3);
        assertEquals("32℃", alarm.getText().toString());
        // The signed-in user is the first row of the user table, and the pick is written there.
        assertEquals(32, UserDataBaseHelper.queryForAll().get(0).getAlarmTemperature());
        // The first entry turns the alarm off.
        pickAlarm(alarm, 0);
        assertEquals(main.getString(R.string.closed), alarm.getText().toString());
        // Closing the alarm is stored as 0.
        assertEquals(0, UserDataBaseHelper.queryForAll().get(0).getAlarmTemperature());
    }
}
