/*
 * Computes a 16-bit CRC, starting from 0xFFFF, over the bytes the stream reports as available, and
 * returns it as uppercase hex or null on an I/O error.
 */
package no.nordicsemi.android.dfu;

import java.io.IOException;
import java.io.InputStream;

public class CRCUtil {

    public static String getCRC16Str(InputStream inputStream) {

        try {
            int len = inputStream.available();
            byte[] data = new byte[len];
            inputStream.read(data);

            int ret = 0xFFFF;

            for (int i = 0; i < data.length; i++) {
                // Swaps the bytes of the running value, then folds in the next data byte; an empty
                // stream leaves "FFFF".
                ret = ((ret << 8) & 0xFFFF) | (ret >>> 8);
                ret = ret ^ (data[i] & 0xFF);
                ret = ret ^ ((ret & 0xFF) >> 4);
                ret = ret ^ ((ret << 12) & (0xFFFF));
                ret = ret ^ (((ret & 0xFF) << 5) & (0xFFFF));
            }

            ret = ret & 0xFFFF;

            // "%02X" pads only to two digits, so 0x00A3 prints "A3".
            return String.format("%02X", ret);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
