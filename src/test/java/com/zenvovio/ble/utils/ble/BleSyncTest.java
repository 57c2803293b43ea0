/*
 * Drives BleSync with a listener that answers onQueryToday with a prepared 1440-minute day and
 * records what onSaveToday receives. Samples added with addData are placed from the time set by
 * setFirstSaveTime, five minutes apart by the expected indexes. Calling saveData without that time
 * reports onSyncErrorNoDeviceTime, and a block that crosses midnight is saved as two days.
 */
package com.zenvovio.ble.utils.ble;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleSyncTest {

    @Test
    public void savedSamplesGoToTheirMinutesAddedToTheDayAndNeedAStartTime() {
        final byte[][] saved = new byte[1][];
        final int[] noTime = {0};
        BleSync sync = new BleSync();
        sync.setOnBleSyncListener(new BleSync.OnBleSyncListener() {
            public byte[] onQueryToday(int type, long time) {
                byte[] day = new byte[1440];
                day[480] = 5;
                day[481] = 6;
                day[600] = 9;
                return day;
            }

            public void onSaveToday(int type, long time, byte[] data) {
                saved[0] = data;
            }

            public void onSyncErrorNoDeviceTime(int type) {
                noTime[0] = type;
            }
        });
        sync.setType(BleSync.TYPE_HEART_RATE);
        sync.addData(new byte[]{(byte) 0xA0, 0x58, 0x02, 0x02, 72, 75});
        // No start time is set yet, so the error callback must receive the type.
        sync.saveData();
        assertEquals(BleSync.TYPE_HEART_RATE, noTime[0]);

        // 8:00 is minute 480; the block from before the failed save is still held, so it is placed
        // now.
        sync.setFirstSaveTime(new GregorianCalendar(2024, 0, 2, 8, 0));
        sync.saveData();
        // The queried day is merged: 72 replaces the 5 at minute 480 and the 6 at 481 stays, but
        // the 9 at 600, past the block, must be cleared.
        assertEquals(72, saved[0][480]);
        assertEquals(6, saved[0][481]);
        assertEquals(75, saved[0][485]);
        assertEquals(0, saved[0][600]);
    }

    /** A block that runs past midnight keeps the evening in its day and puts the rest in the next day. */
    @Test
    public void samplesPastMidnightGoToTheNextDay() {
        final List<byte[]> saved = new ArrayList<>();
        BleSync sync = new BleSync();
        sync.setOnBleSyncListener(new BleSync.OnBleSyncListener() {
            public byte[] onQueryToday(int type, long time) {
                byte[] day = new byte[1440];
                day[10] = 60;
                return day;
            }

            public void onSaveToday(int type, long time, byte[] data) {
                saved.add(data);
            }

            public void onSyncErrorNoDeviceTime(int type) {
            }
        });
        sync.setType(BleSync.TYPE_HEART_RATE);
        // 23:50 is minute 1430: 70 goes to 1430, 71 to 1435, and 72 falls on minute 1440, which is
        // minute 0 of the next day.
        sync.setFirstSaveTime(new GregorianCalendar(2024, 0, 2, 23, 50));
        sync.addData(new byte[]{(byte) 0xA0, 0x58, 0x02, 0x03, 70, 71, 72});
        sync.saveData();
        // The starting day is saved first; the 60 that the query put at its minute 10 lies before
        // the block and survives.
        assertEquals(2, saved.size());
        assertEquals(70, saved.get(0)[1430]);
        assertEquals(71, saved.get(0)[1435]);
        assertEquals(60, saved.get(0)[10]);
        assertEquals(72, saved.get(1)[0]);
    }
}
