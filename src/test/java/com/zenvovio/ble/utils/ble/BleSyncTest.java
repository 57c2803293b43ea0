package com.zenvovio.ble.utils.ble;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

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
        sync.saveData();
        assertEquals(BleSync.TYPE_HEART_RATE, noTime[0]);

        sync.setFirstSaveTime(new GregorianCalendar(2024, 0, 2, 8, 0));
        sync.saveData();
        assertEquals(77, saved[0][480]);
        assertEquals(6, saved[0][481]);
        assertEquals(75, saved[0][485]);
        assertEquals(0, saved[0][600]);
    }
}
