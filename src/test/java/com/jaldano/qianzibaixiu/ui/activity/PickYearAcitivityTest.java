/*
 * The profile wizard is walked page by page: year, gender, height, weight, period length, cycle,
 * last period, then MainActivity. `next` clicks one_time_next and builds the screen that was
 * started, asserting its class. `open` does the same without a click, for pages that start the
 * following one by themselves. `profileWhenMainOpens` waits for the last page to finish, checks
 * that it started MainActivity, and returns the profile the fake server holds. setUp stores a
 * fresh user's token so the wizard's final post is accepted.
 */
package com.jaldano.qianzibaixiu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jaldano.qianzibaixiu.AppHost;
import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.Menstruation;
import com.jaldano.qianzibaixiu.ui.view.WheelPickView;
import com.jaldano.qianzibaixiu.utils.MenstruationDataBaseHelper;
import com.jaldano.qianzibaixiu.utils.SaveUtils;
import com.jaldano.qianzibaixiu.utils.UserDataBaseHelper;
import com.zenvovio.ble.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The profile wizard after a first login, from the year page to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PickYearAcitivityTest {
    private static final String EMAIL = "ann@example.com";
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        // The wizard's final post is made with this token.
        SaveUtils.setaccess_token(host.api.addUser(EMAIL, "secret1"));
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** The gender page after picking the birth year age years back. */
    private static GenderAcitivity gender(int age) {
        PickYearAcitivity year = Robolectric.buildActivity(PickYearAcitivity.class).setup().get();
        ((WheelPickView) year.findViewById(R.id.year_weight)).setCurrentItem(DateUtils.getInstance().getCurrentYear() - age - 1900);
        return next(year, GenderAcitivity.class);
    }

    /** Picks the gender view, then passes height and weight. */
    private static Activity periodLength(GenderAcitivity gender, int genderView) {
        gender.findViewById(genderView).performClick();
        // Height and weight pass on their default wheel values, which is why the height later
        // reads "160".
        return next(next(next(gender, PickHeightAcitivity.class), PickWeightAcitivity.class), PickMenstruationDaysAcitivity.class);
    }

    /** Clicks next and opens the screen it started, which must be of the given class. */
    private static <T extends Activity> T next(Activity from, Class<T> to) {
        from.findViewById(R.id.one_time_next).performClick();
        return open(from, to);
    }

    private static <T extends Activity> T open(Activity from, Class<T> to) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A different screen fails here, and no started screen at all fails with a
        // NullPointerException on `intent`.
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(to, intent).setup().get();
    }

    private Map<String, Object> profileWhenMainOpens(Activity last) {
        // The last page finishes only after its post succeeds, so this wait also covers the server
        // round trip.
        assertTrue(AppHost.idleUntil(last::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
        return host.api.profile(EMAIL);
    }

    @Test
    public void wizardPostsTheProfileStoresUserAndSixtyPeriodsAndOpensMain() {
        GenderAcitivity gender = gender(30);
        // Clicking next with no gender chosen shows the xb toast and starts nothing.
        gender.findViewById(R.id.one_time_next).performClick();
        assertEquals(gender.getString(R.string.xb), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gender).getNextStartedActivity());

        // Choosing tv0 leads to gender "0" in the posted profile.
        Activity days = periodLength(gender, R.id.tv0);
        PickLastComeAcitivity last = next(next(days, PickMenstruationCycleAcitivity.class), PickLastComeAcitivity.class);
        WheelPickView month = last.findViewById(R.id.month_weight), day = last.findViewById(R.id.day_weight);
        int today = DateUtils.getInstance().getCurrentDay(), thisMonth = DateUtils.getInstance().getCurrentMonth();
        // December 31st of this year lies after today, unless today is that day.
        if (thisMonth != 12 || today != 31) {
            month.setCurrentItem(11);
            day.setCurrentItem(30);
            last.findViewById(R.id.one_time_next).performClick();
            assertEquals(last.getString(R.string.outof_doday), ShadowToast.getTextOfLatestToast());
            month.setCurrentItem(thisMonth - 1);
            day.setCurrentItem(today - 1);
        }
        last.findViewById(R.id.one_time_next).performClick();

        String todayText = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Map<String, Object> profile = profileWhenMainOpens(last);
        assertEquals((DateUtils.getInstance().getCurrentYear() - 30) + "-01-01", profile.get("birthday"));
        assertEquals("0", profile.get("gender"));
        assertEquals("160", profile.get("height"));
        // The cycle wheel is left alone, so its default of 28 is what gets posted.
        assertEquals(28, profile.get("menses_cycle"));
        assertEquals(todayText, profile.get("last_menses"));
        assertEquals(todayText, UserDataBaseHelper.queryForAll().get(0).getLastMenstruationdate());
        List<Menstruation> periods = MenstruationDataBaseHelper.queryForAll();
        // Saving the profile writes sixty period rows, and the first one falls on the chosen
        // last-period date.
        assertEquals(60, periods.size());
        assertEquals(todayText, periods.get(0).getMenstruationDate());
    }

    @Test
    public void dayThirtyOneBecomesTheLastDayOfAShorterMonth() {
        PickYearAcitivity year = Robolectric.buildActivity(PickYearAcitivity.class).setup().get();
        WheelPickView month = year.findViewById(R.id.month_weight);
        // March (index 2) is picked and then day 31 (index 30). Switching to February (index 1)
        // clamps the day to 29, and the default year 1980 is a leap year, so the birthday reads
        // 1980-02-29.
        month.setCurrentItem(2);
        ((WheelPickView) year.findViewById(R.id.day_weight)).setCurrentItem(30);
        month.setCurrentItem(1);
        next(year, GenderAcitivity.class);
        assertEquals("1980-02-29", MyApplication.getInstance().getCurrentUser().getBirthday());
    }

    @Test
    public void birthYearOutsideTheAgeBandPassesTheCyclePagesByThemselves() {
        // At age 60 with tv1, the cycle and last-period pages open without a click on next. They
        // post defaults: duration 5 and cycle 28.
        Activity cycle = open(periodLength(gender(60), R.id.tv1), PickMenstruationCycleAcitivity.class);
        Map<String, Object> profile = profileWhenMainOpens(open(cycle, PickLastComeAcitivity.class));
        assertEquals("1", profile.get("gender"));
        assertEquals(5, profile.get("menses_duration"));
        assertEquals(28, profile.get("menses_cycle"));
    }

    @Test
    public void anUnreachableServerOnTheLastPageClosesTheProgressAndSaysSo() {
        Activity cycle = open(periodLength(gender(60), R.id.tv1), PickMenstruationCycleAcitivity.class);
        // The server is stopped before the last page is built, because that page posts on its own
        // as soon as it opens.
        host.api.stop();
        Activity last = open(cycle, PickLastComeAcitivity.class);
        // The progress dialog must close on failure. The page shows the network-error toast and
        // stays open.
        assertTrue(AppHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(last.getString(R.string.toast_tip_network_err), ShadowToast.getTextOfLatestToast());
        assertFalse(last.isFinishing());
    }
}
