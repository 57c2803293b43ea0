package com.zenvovio.ble.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeOutUtilTest {

    @Test
    public void timeoutFiresOnceAndRemovingItLeavesOtherMessages() {
        Handler handler = new Handler(Looper.getMainLooper());
        final int[] fired = {0};
        TimeOutUtil.OnTimeOutListener listener = new TimeOutUtil.OnTimeOutListener() {
            @Override
            public void onTimeOut() {
                fired[0]++;
            }
        };
        TimeOutUtil.setTimeOut(handler, 1000, listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, fired[0]);

        handler.sendEmptyMessageDelayed(7, 3000);
        TimeOutUtil.setTimeOut(handler, 1000, listener);
        TimeOutUtil.removeTimeOut(handler);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, fired[0]);
        assertTrue(handler.hasMessages(7));
    }
}
