/*
 * Feeds one reply ending in bytes 04 03 02 01 to both parsers: parserDeviceOffset2000Second must
 * read them low byte first, giving 0x01020304 seconds after local midnight of 1 January 2000, and
 * parserOffset2000Second high byte first, giving 0x04030201.
 */
package com.zenvovio.ble.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class BleDataHelperTest {

    @Test
    public void deviceTimeIsLittleEndianAndBlockStartBigEndian() {
        byte[] reply = {(byte) 0xA0, 0x17, 0x00, 0x04, 0x04, 0x03, 0x02, 0x01};
        long y2000 = new GregorianCalendar(2000, 0, 1).getTimeInMillis();
        assertEquals(y2000 + 0x01020304L * 1000, BleDataHelper.parserDeviceOffset2000Second(reply).getTimeInMillis());
        assertEquals(y2000 + 0x04030201L * 1000, BleDataHelper.parserOffset2000Second(reply).getTimeInMillis());
    }
}
