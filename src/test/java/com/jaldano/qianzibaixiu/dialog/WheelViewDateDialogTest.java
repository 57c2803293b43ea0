/*
 * Drives the date wheel dialog under Robolectric. Both tests read the date that the Done listener
 * receives. One drags the month wheel by a single row and expects the day to clamp to February's
 * length in a leap year. The other expects an untitled dialog to start on today.
 */
package com.jaldano.qianzibaixiu.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.jaldano.qianzibaixiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WheelViewDateDialogTest {

    @Test
    public void movingToFebruaryOfALeapYearOffersTwentyNineDays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array lets the lambda store the date it receives.
        String[] done = new String[1];
        // The dialog opens on 31 March 2024.
        WheelViewDateDialog dialog = new WheelViewDateDialog(activity, "Birthday", 31, 3, 2024);
        dialog.setOnWheelDateDialogClickListener((date, y, m, d) -> done[0] = date);
        dialog.show();
        // Idling lets the dialog lay out, so the wheels have sizes and child rows before the
        // touches are sent.
        shadowOf(Looper.getMainLooper()).idle();

        // One item down on the month wheel: March to February; day 31 can only stay as the last day.
        ViewGroup month = (ViewGroup) dialog.findViewById(R.id.wheel2);
        // Touches start at the wheel's centre; item is the height of one row, so the drag below
        // moves exactly one row.
        float x = month.getWidth() / 2f, y = month.getHeight() / 2f;
        int item = month.getChildAt(0).getHeight();
        long t = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves 200 ms apart, each a quarter of a row lower, so the last one ends a full row
        // below the start.
        for (int i = 1; i <= 4; i++) {
            month.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 * i, MotionEvent.ACTION_MOVE, x, y + item * i / 4f, 0));
        }
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + item, 0));
        // Two seconds of looper time let the wheel's scroll settle and the day wheel update before
        // Done is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        dialog.findViewById(R.id.btn_done).performClick();
        // Day 31 clamps to 29 because 2024 is a leap year.
        assertEquals("2024-02-29", done[0]);
    }

    @Test
    public void untitledDialogOpensOnToday() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] done = new String[1];
        WheelViewDateDialog dialog = new WheelViewDateDialog(activity);
        dialog.setOnWheelDateDialogClickListener((date, y, m, d) -> done[0] = date);
        dialog.show();
        // With no drag, the listener receives the initial wheel positions.
        dialog.findViewById(R.id.btn_done).performClick();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), done[0]);
    }
}
