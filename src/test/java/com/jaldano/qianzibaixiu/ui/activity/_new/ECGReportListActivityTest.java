/*
 * Tests the ECG report list against the API that AppHost serves. Reports are posted through the
 * app's own HttpRequest upload call, and the list is opened by clicking the ECG graph on the home
 * screen. Each row is checked for its findings text and colour. A pull-down gesture fetches the
 * list again, and a pull whose request fails must still hide the refresh header. Clicking a row
 * must start the report screen carrying that row's stored arrays and value. Each test starts with
 * a fresh host and stops it afterwards.
 */
package com.jaldano.qianzibaixiu.ui.activity._new;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldano.qianzibaixiu.AppHost;
import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.ui.activity.ReportAll_Activity;
import com.jaldano.qianzibaixiu.ui.fragment.HomeFragment;
import com.jaldano.qianzibaixiu.ui.fragment.HomeFragmentEcgTest;
import com.jaldano.qianzibaixiu.utils.HttpParmasUtil;
import com.jaldano.qianzibaixiu.utils.HttpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ECGReportListActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** A report uploaded as the report screen uploads it. */
    private void upload(long time, int... analyze) {
        // The count is taken first so the wait below can spot this one upload even when earlier
        // reports exist. The callback ignores the result, so success is judged only by the
        // server's store growing by exactly one.
        int n = host.api.reports("ann@example.com").size();
        // Every upload sends the same six-value HRV array and 1.25 value. That lets the final
        // checks match them against whichever row is clicked.
        HttpRequest.request(true, (isError, code, json) -> { }, HttpParmasUtil.TYPE_POST, "https://api.vendor.example/ecg/upload",
                HttpParmasUtil.POST.ECG_UPLOAD(time, analyze, new int[]{20, 30, 25, 50, 2, 70}, 1.25f));
        // If the server never stores the report, the count never reaches n + 1 and the assert
        // fails.
        assertTrue(AppHost.idleUntil(() -> host.api.reports("ann@example.com").size() == n + 1));
    }

    private static TextView sub(ListView list, int row) {
        // With no convertView the adapter inflates a fresh row, so the text and colour read here
        // come only from that row's data.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.tvSub);
    }

    private static void pullDown(View view) {
        // All three events share the down time t. The move from y 10 to y 300 is a 290-pixel
        // downward drag, and the up event ends the gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    public void homeGraphOpensTheUploadedReportsRefreshedByPullingAndARowOpensItsReport() {
        HomeFragmentEcgTest.openHome(host);
        long now = System.currentTimeMillis();
        // These two reports are a minute apart. The older one has all-zero analysis and the newer
        // one has flags at positions 1 and 5. Finding the flagged one in row 0 shows the list puts
        // the newest report first.
        upload(now - 60000, 0, 0, 0, 0, 0, 0);
        upload(now, 0, 1, 0, 0, 0, 1);

        HomeFragment.newInstance().getView().findViewById(R.id.ecgGraphicView1).performClick();
        Intent opened = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        ECGReportListActivity activity = Robolectric.buildActivity(ECGReportListActivity.class, opened).setup().get();
        ListView list = activity.findViewById(R.id.lvHistory);
        // The list loads asynchronously, so the test waits for both rows before reading them.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 2));
        TextView findings = sub(list, 0), normal = sub(list, 1);
        // Flags at positions 1 and 5 give two labels, each followed by a tab, shown in red. An
        // all-zero array gives the normal text in dark grey.
        assertEquals(activity.getString(R.string.xlgs) + "\t" + activity.getString(R.string.fxzb) + "\t", findings.getText().toString());
        assertEquals(0xFFFF0000, findings.getCurrentTextColor());
        assertEquals(activity.getString(R.string.normal), normal.getText().toString());
        assertEquals(0xFF222222, normal.getCurrentTextColor());

        // This upload flags only position 0 and is the newest, so after the refresh it becomes row
        // 0 with the single xlbq label.
        upload(now + 60000, 1, 0, 0, 0, 0, 0);
        pullDown(activity.findViewById(R.id.refresh));
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 3));
        assertEquals(activity.getString(R.string.xlbq) + "\t", sub(list, 0).getText().toString());

        // a refresh whose request fails still stops the spinner
        System.setProperty("api.host", "http://127.0.0.1:1");
        // Pointing api.host at port 1 on the loopback address makes the next request fail to
        // connect. The header is read straight after the pull to prove it was shown before the
        // failure hides it.
        pullDown(activity.findViewById(R.id.refresh));
        View header = ((ViewGroup) activity.findViewById(R.id.refresh)).getChildAt(1);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertTrue(AppHost.idleUntil(() -> header.getVisibility() == View.GONE));
        // Restoring the API address lets the rest of this test reach the server again.
        System.setProperty("api.host", host.api.url());

        // With three rows sorted newest first, position 1 is the upload made at now, whose
        // analysis flags positions 1 and 5.
        list.performItemClick(null, 1, 1);
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportAll_Activity.class.getName(), report.getComponent().getClassName());
        // The report screen receives the row's analysis under "analyze", the HRV array under
        // "HRV_des" and the float under "hrv".
        assertArrayEquals(new int[]{0, 1, 0, 0, 0, 1}, report.getIntArrayExtra("analyze"));
        assertArrayEquals(new int[]{20, 30, 25, 50, 2, 70}, report.getIntArrayExtra("HRV_des"));
        assertEquals(1.25f, report.getFloatExtra("hrv", 0), 0);
    }
}
