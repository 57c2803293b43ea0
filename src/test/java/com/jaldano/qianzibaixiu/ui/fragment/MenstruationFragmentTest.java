/*
 * Tests the menstruation tab of MainActivity against forecasts stored through
 * MenstruationDataBaseHelper, with dates built by AppHost.day relative to today. The first test
 * starts from one stored 30-day forecast. It checks the day counter and the next start, then
 * presses period_come_or_go to rebuild the forecast from the user's 28-day cycle. It also opens
 * the history from the circle view. The second test checks that a start late today is still shown
 * as today.
 */
package com.jaldano.qianzibaixiu.ui.fragment;

import static com.jaldano.qianzibaixiu.AppHost.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldano.qianzibaixiu.AppHost;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.Menstruation;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.ui.activity.MainActivity;
import com.jaldano.qianzibaixiu.ui.activity.MenstruationHistoryAcitivity;
import com.jaldano.qianzibaixiu.utils.MenstruationDataBaseHelper;
import com.jaldano.qianzibaixiu.utils.UserDataBaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MenstruationFragmentTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /**
     * Builds the label shown beside the next date, such as "(Mon)", for the day fromToday days
     * away.
     */
    private static String weekday(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        // Locale.ENGLISH fixes the day names whatever the device's default locale is.
        return "(" + new SimpleDateFormat("EEE", Locale.ENGLISH).format(c.getTime()) + ")";
    }

    @Test
    public void tabShowsTheStoredForecastPeriodCameMovesItAndTheCircleOpensTheHistory() {
        User user = new User();
        user.setMenstrualCycle(28);
        user.setMenstrualDays(5);
        host.signIn(user);
        // A stored forecast of a 30-day cycle whose period starts today.
        long now = System.currentTimeMillis();
        MenstruationDataBaseHelper.add(new Menstruation(0, day(0), String.valueOf(now), 5, 30));

        // The tab reads the stored forecast when it opens, so the row must be added before
        // MainActivity is built.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbMenstruation).performClick();
        TextView overDay = main.findViewById(R.id.tvOverDay), nextDay = main.findViewById(R.id.tvNextDay);
        // The period starts today, so the tab shows the di prefix with day 1. The next start is 30
        // days away.
        assertEquals(main.getString(R.string.di), ((TextView) main.findViewById(R.id.tvShowOverDay)).getText().toString());
        assertEquals("1", overDay.getText().toString());
        assertEquals(day(30), nextDay.getText().toString());
        assertEquals(weekday(30), ((TextView) main.findViewById(R.id.tvNextDaysWeek)).getText().toString());

        // The user's own 28-day cycle: the forecast is rebuilt so that a period starts today.
        main.findViewById(R.id.period_come_or_go).performClick();
        // The rebuild is asynchronous. The test waits for the next start to move from 30 to 28
        // days, taken from the user's own cycle.
        assertTrue(AppHost.idleUntil(() -> nextDay.getText().toString().equals(day(28))));
        assertEquals("1", overDay.getText().toString());
        // The user's last period date is stored one 28-day cycle back from today.
        assertEquals(day(-28), UserDataBaseHelper.queryForAll().get(0).getLastMenstruationdate());
        // The table goes from the single row added above to 60 rows.
        assertEquals(60, MenstruationDataBaseHelper.queryForAll().size());

        main.findViewById(R.id.menstruationView).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MenstruationHistoryAcitivity history = Robolectric.buildActivity(MenstruationHistoryAcitivity.class, intent).setup().get();
        ListView list = history.findViewById(R.id.listMenstrual);
        // The history loads asynchronously and shows one entry, the period that starts today.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 1));
        TextView date = list.getAdapter().getView(0, null, list).findViewById(R.id.tvStartDate);
        assertEquals(day(0), date.getText().toString());
    }

    @Test
    public void aStartLaterTodayIsShownAsToday() {
        host.signIn(new User());
        Calendar end = Calendar.getInstance();
        // 23:59:59 is the last second of today. A start that far ahead must still show today's
        // date and weekday, not be pushed to tomorrow.
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        MenstruationDataBaseHelper.add(new Menstruation(0, day(0), String.valueOf(end.getTimeInMillis()), 5, 28));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbMenstruation).performClick();
        assertEquals(day(0), ((TextView) main.findViewById(R.id.tvNextDay)).getText().toString());
        assertEquals(weekday(0), ((TextView) main.findViewById(R.id.tvNextDaysWeek)).getText().toString());
    }
}
