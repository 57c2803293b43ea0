package com.jaldano.qianzibaixiu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PickHeightAcitivityTest {

    @Test
    public void nextStoresTheHeightTheWheelWasDraggedTo() {
        User user = new User();
        ((MyApplication) RuntimeEnvironment.getApplication()).setCurrentUser(user);
        PickHeightAcitivity activity = Robolectric.buildActivity(PickHeightAcitivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Two items up from the preset 160 cm.
        ViewGroup wheel = activity.findViewById(R.id.wvHeight);
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        int item = wheel.getChildAt(0).getHeight();
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 * i, MotionEvent.ACTION_MOVE, x, y - item * i / 2f, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - 2 * item, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        activity.findViewById(R.id.one_time_next).performClick();
        assertEquals(162, user.getHeight());
    }
}
