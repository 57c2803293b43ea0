/*
 * Stores one day of per-minute data for user 1 and opens the home screen. It then follows the
 * step, temperature and heart-rate tiles. On each detail screen it checks the hourly bar graph and
 * the totals or history rows shown.
 */
package com.jaldano.qianzibaixiu.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldano.qianzibaixiu.AppHost;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.entity.UserData;
import com.jaldano.qianzibaixiu.utils.UserDataDataBaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivitiesTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        User user = new User();
        user.setHeight(170);
        user.setWeight(60);
        host.signIn(user);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the static listener so that nothing from this test is notified or kept alive
        // after it ends.
        UserDataDataBaseHelper.setDataBasesChangeListener(null);
        host.stop();
    }

    /**
     * Clicks the tile's parent view, which holds the click handler, then builds the started
     * activity from its intent.
     */
    private static <T extends Activity> T open(MainActivity main, int tile, Class<T> type) {
        ((android.view.View) main.findViewById(tile).getParent()).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Reads the graph view's private cells array, which holds one value per bar.
     */
    private static int[] bars(Activity a, int id) {
        return ReflectionHelpers.getField(a.findViewById(id), "cells");
    }

    @Test
    public void homeTilesOpenTheDaysStepTemperatureAndHeartRateDetails() {
        // Each series has 1440 bytes, one per minute of the day, so minute 480 is 08:00 and minute
        // 600 is 10:00.
        byte[] steps = new byte[1440], heart = new byte[1440], temp = new byte[1440];
        // Three minutes of 30 steps in hour 8 plus 10 steps in hour 10 make 90 and 10, or 100 in
        // total.
        steps[480] = steps[481] = steps[482] = 30;
        steps[600] = 10;
        heart[480] = 72;
        heart[600] = 40; // out of 50..180: not shown
        temp[480] = 120;
        temp[485] = 125;
        // UserData keeps each series as base64 text and is dated today, so the home tiles pick it
        // up.
        UserDataDataBaseHelper.add(new UserData(1, Base64.encodeToString(steps, Base64.NO_WRAP),
                Base64.encodeToString(heart, Base64.NO_WRAP), Base64.encodeToString(temp, Base64.NO_WRAP),
                AppHost.BAND_ADDRESS, new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        StepDetailsActivity step = open(main, R.id.tvTodayStep, StepDetailsActivity.class);
        // The expected hourly sums are 90 at index 8 and 10 at index 10, with every other hour at
        // zero.
        int[] hours = new int[24];
        hours[8] = 90;
        hours[10] = 10;
        assertArrayEquals(hours, bars(step, R.id.stepDetailBarGraph));
        assertEquals("100", ((TextView) step.findViewById(R.id.tvTodayStepNum)).getText().toString());
        assertEquals("2h0m", ((TextView) step.findViewById(R.id.tvTodayStepTime)).getText().toString());
        assertEquals("0.06km", ((TextView) step.findViewById(R.id.tvTodayStepDistance)).getText().toString());
        assertEquals("2.34kcal", ((TextView) step.findViewById(R.id.tvTodayStepCalories)).getText().toString());

        OrtherDetailsActivity t = open(main, R.id.tvTemperature, OrtherDetailsActivity.class);
        assertEquals(24, bars(t, R.id.mDetailBarGraph).length);
        // Hour 8 holds the temperature readings 120 and 125, and its bar is expected to be 123.
        assertEquals(123, bars(t, R.id.mDetailBarGraph)[8]);
        // Two history rows are expected, matching the two nonzero temperature readings.
        assertEquals(2, ((ListView) t.findViewById(R.id.lvHistory)).getAdapter().getCount());

        OrtherDetailsActivity h = open(main, R.id.tvHeartRate, OrtherDetailsActivity.class);
        assertEquals(72, bars(h, R.id.mDetailBarGraph)[8]);
        // The reading of 40 at 10:00 lies outside 50..180, so hour 10 stays at 0 and only one
        // history row is left.
        assertEquals(0, bars(h, R.id.mDetailBarGraph)[10]);
        assertEquals(1, ((ListView) h.findViewById(R.id.lvHistory)).getAdapter().getCount());
    }
}
