/*
 * Robolectric tests of syncing stored band days with the api stub. A user with the band's MAC is
 * signed in. One test stores yesterday's day and uploads it, checks the record's date on the
 * server, then deletes the local row and downloads it back. Minute samples that fall between the
 * server's five-minute heart-rate slots come back as 0. The other test checks that
 * UserDataDataBaseHelper.updateById replaces the row with the given id.
 */
package com.jaldano.qianzibaixiu.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.jaldano.qianzibaixiu.AppHost;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.entity.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ReportDevicesDataUtilsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        User user = new User();
        user.setBleMacAdress(AppHost.BAND_ADDRESS);
        host.signIn(user);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** The server keeps heart rate and temperature as 288 five-minute samples: minute 483 does not travel. */
    @Test
    public void storedDayIsUploadedAndFetchedBackWhenMissingLocally() {
        // 86,400,000 ms is 24 hours, so the stored day is yesterday's date.
        long yesterday = System.currentTimeMillis() - 86400000L;
        // One byte per minute of the day: 1440 = 24 × 60. Index 480 is 08:00, 481 is 08:01 and 483
        // is 08:03.
        byte[] steps = new byte[1440], heart = new byte[1440], temp = new byte[1440];
        // Steps are expected back at minute resolution, so 08:01 is kept.
        steps[481] = 30;
        heart[480] = 72;
        // 483 mod 5 = 3, so this heart-rate sample falls between the five-minute slots.
        heart[483] = 99;
        temp[480] = 120;
        UserDataDataBaseHelper.add(new UserData(1, Base64.encodeToString(steps, Base64.NO_WRAP),
                Base64.encodeToString(heart, Base64.NO_WRAP), Base64.encodeToString(temp, Base64.NO_WRAP),
                AppHost.BAND_ADDRESS, new SimpleDateFormat("yyyy-MM-dd").format(new Date(yesterday))));

        ReportDevicesDataUtils.uploadForday(1, 7, AppHost.BAND_ADDRESS);
        // This waits until the account's record list on the api stub is no longer empty.
        assertTrue(AppHost.idleUntil(() -> !host.api.records("ann@example.com").isEmpty()));
        UserData row = UserDataDataBaseHelper.queryForday(1, yesterday, AppHost.BAND_ADDRESS).get(0);
        // The uploaded record carries the same date string as the local row.
        assertEquals(row.getDate(), host.api.records("ann@example.com").get(0).get("date"));

        // Removing the local row makes the download the only way the day can reappear.
        UserDataDataBaseHelper.deleteById(row.getId());
        ReportDevicesDataUtils.downloadForday(yesterday);
        assertTrue(AppHost.idleUntil(() -> !UserDataDataBaseHelper.queryForday(1, yesterday, AppHost.BAND_ADDRESS).isEmpty()));
        UserData back = UserDataDataBaseHelper.queryForday(1, yesterday, AppHost.BAND_ADDRESS).get(0);
        assertEquals(30, Base64.decode(back.getStepByteArraysBase64(), Base64.NO_WRAP)[481]);
        byte[] heartBack = Base64.decode(back.getHeartRateByteArraysBase64(), Base64.NO_WRAP);
        assertEquals(72, heartBack[480]);
        // The sample at minute 483 was not carried, so the gap is filled with 0.
        assertEquals(0, heartBack[483]);
        // The temperature sample at 08:00 lands on a five-minute slot and comes back unchanged.
        assertEquals(120, Base64.decode(back.getTemperatureByteArraysBase64(), Base64.NO_WRAP)[480]);
    }

    @Test
    public void updateByIdWritesTheDayIntoTheRowOfThatId() {
        // This row is dated so that the query for the current time below finds it.
        UserData stored = new UserData(1, "", "", "", AppHost.BAND_ADDRESS, AppHost.day(0));
        UserDataDataBaseHelper.add(stored);
        UserData day = new UserData(1, "AQ==", "", "", AppHost.BAND_ADDRESS, AppHost.day(0));
        // add gives stored its id, and updateById writes the new step data into that row and
        // reports true.
        assertTrue(UserDataDataBaseHelper.updateById(day, stored.getId()));
        assertEquals("AQ==", UserDataDataBaseHelper.queryForday(1, System.currentTimeMillis(), AppHost.BAND_ADDRESS).get(0).getStepByteArraysBase64());
    }
}
