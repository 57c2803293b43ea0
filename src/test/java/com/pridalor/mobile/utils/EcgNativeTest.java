package com.pridalor.mobile.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EcgNativeTest {

    static {
        System.loadLibrary("ecgalgo");
    }

    /** A sample of a beat every `rr` samples: baseline 100, a 5-sample R spike up to 200. */
    static int beat(int i, int rr) {
        int d = Math.abs(i % rr - rr / 2);
        return d < 5 ? 200 - d * 20 : 100;
    }

    @Test
    public void processingFindsTheHeartRateOfEachBlock() {
        short[] out = new short[501], rate = new short[2];
        EcgNative.EcgIni(50);
        for (int i = 0; i < 499; i++) EcgNative.EcgInserData((short) (beat(i, 200) << 3));
        assertEquals(0, EcgNative.EcgProcessData(out, rate));
        EcgNative.EcgInserData((short) (beat(499, 200) << 3));
        assertEquals(1, EcgNative.EcgProcessData(out, rate));
        assertEquals(75, rate[0]);
        assertEquals(beat(100, 200) << 3, out[100]);
        assertEquals(0, EcgNative.EcgProcessData(out, rate));
    }

    @Test
    public void fileAnalysisFillsValuesAndFlags() throws Exception {
        File f = File.createTempFile("ecg", ".dat");
        byte[] b = new byte[250 * 20];
        for (int i = 0; i < b.length; i++) b[i] = (byte) beat(i, 100);
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(b); }
        int[] values = new int[6], flags = new int[6];
        assertEquals(1f, EcgNative.HRV_des(f.getPath(), values, flags), 0f);
        assertArrayEquals(new int[]{0, 1, 0, 0, 0, 0}, flags);
        assertArrayEquals(new int[]{100, 100, 100, 0, 5, 150}, values);

        try (FileOutputStream o = new FileOutputStream(f)) { o.write(new byte[3000]); }
        assertEquals(0f, EcgNative.HRV_des(f.getPath(), values, flags), 0f);
        assertEquals(0, values[5]);
    }
}
