/*
 * ReportAll_Activity analyses an ECG byte file or takes a finished report passed as extras, and
 * shows the result on two fragment pages. `recording` writes a synthetic trace to a fixed cache
 * file, and the static EcgDataFile points the activity at it before the activity is built. `page`
 * finds a fragment by type. The tests check the flagged cells and their explanation dialogs, the
 * animated heart-rate counter, the assessment text and the upload to the fake server. Short or
 * flat files are refused, and `assess` checks the assessment bands using extras instead of a file.
 */
package com.jaldano.qianzibaixiu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import com.jaldano.qianzibaixiu.AppHost;
import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.ui.fragment.Ecg_abnormality;
import com.jaldano.qianzibaixiu.ui.fragment.HRV_abnormality;
import com.jaldano.qianzibaixiu.utils.SaveUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportAll_ActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        SaveUtils.setaccess_token(host.api.addUser("ann@example.com", "secret1"));
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private static File recording(int bytes) throws Exception {
        // The same file name is reused, so each call overwrites the last, and the refusal test
        // rewrites this path directly.
        File f = new File(MyApplication.getInstance().getCacheDir(), "temp.ecg");
        byte[] b = new byte[bytes]; // a beat every 100 samples (150 a minute): baseline 100, R peak 200
        // Within 5 samples of each cycle's midpoint the value falls from 200 (distance 0) to 120
        // (distance 4), and it is 100 elsewhere. Cast to a Java byte, 200 is stored as -56.
        for (int i = 0; i < b.length; i++) b[i] = (byte) (Math.abs(i % 100 - 50) < 5 ? 200 - Math.abs(i % 100 - 50) * 20 : 100);
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(b); }
        return f;
    }

    private static <T extends Fragment> T page(ReportAll_Activity report, Class<T> type) {
        // This returns the first fragment of that type and fails with the type's simple name if
        // the activity holds none.
        for (Fragment f : report.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void analysisOfTheFileFillsBothPagesExplainsACellAndIsUploaded() throws Exception {
        // 250 × 20 = 5000 bytes, that is 20 seconds at 250 samples a second. A beat every 100
        // samples is 2.5 beats a second, or 150 a minute.
        ReportAll_Activity.EcgDataFile = recording(250 * 20).getPath();
        ReportAll_Activity report = Robolectric.buildActivity(ReportAll_Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        GridView ecg = page(report, Ecg_abnormality.class).getView().findViewById(R.id.gridview);
        // Cells 0 to 5 show the Analyzes labels in order, and only cell 1 is red.
        for (int i = 0; i < 6; i++) { // only tachycardia is flagged
            TextView item = ecg.getChildAt(i).findViewById(R.id.tv_item);
            assertEquals(report.getString(Ecg_abnormality.Analyzes[i]), item.getText().toString());
            assertEquals(i == 1, item.getCurrentTextColor() == Color.RED);
        }
        // Clicking a cell opens an alert that explains it; for cell 1 that is the polycardia text.
        ecg.performItemClick(ecg.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(report.getString(R.string.polycardia), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        HRV_abnormality hrv = page(report, HRV_abnormality.class);
        TextView number = hrv.getView().findViewById(R.id.numberText);
        // The counter starts at 10 and rises by about 10 a second. The range after 5 seconds
        // allows for timing slack, and it stops at the heart rate of 150.
        assertEquals("10", number.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // 10 a second
        int counted = Integer.parseInt(number.getText().toString());
        assertTrue(counted + "", counted >= 50 && counted <= 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("150", number.getText().toString());
        // steady rhythm: hrv 1, stress 100, body stress 100, quality 0
        assertEquals(report.getString(R.string.Sympathetic3) + "," + report.getString(R.string.mental_pressure4) + ","
                        + report.getString(R.string.body_pressure4) + "," + report.getString(R.string.Compression1) + ";"
                        + report.getString(R.string.Evaluation7) + "\n",
                ((TextView) hrv.getView().findViewById(R.id.assess)).getText().toString());
        GridView cells = hrv.getView().findViewById(R.id.gridview_hrv);
        // Cell 5 shows the HRV value of 1 to five decimals, in parentheses.
        assertEquals("(1.00000)", ((TextView) cells.getChildAt(5).findViewById(R.id.tv_item_des)).getText().toString());
        cells.performItemClick(cells.getChildAt(4), 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(report.getString(R.string.ages), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The upload runs asynchronously, so the test waits until the server holds exactly one
        // report.
        assertTrue(AppHost.idleUntil(() -> host.api.reports("ann@example.com").size() == 1));
        Map<String, Object> uploaded = host.api.reports("ann@example.com").get(0);
        assertEquals(150, uploaded.get("heart_rate"));
        assertEquals(1, uploaded.get("tachycardia"));
        assertEquals(1, uploaded.get("is_abnormal"));
    }

    @Test
    public void aRecordingUnder3000BytesOrWithoutBeatsIsRefused() throws Exception {
        // A 2999-byte file is one byte under the limit and gets data_err2. The 3000 zero bytes
        // below pass the length check but contain no beats, so they get data_err. Both cases
        // finish the activity.
        ReportAll_Activity.EcgDataFile = recording(2999).getPath();
        ReportAll_Activity report = Robolectric.buildActivity(ReportAll_Activity.class).setup().get();
        assertEquals(report.getString(R.string.data_err2), ShadowToast.getTextOfLatestToast());
        assertTrue(report.isFinishing());

        try (FileOutputStream o = new FileOutputStream(ReportAll_Activity.EcgDataFile)) { o.write(new byte[3000]); }
        report = Robolectric.buildActivity(ReportAll_Activity.class).setup().get();
        assertEquals(report.getString(R.string.data_err), ShadowToast.getTextOfLatestToast());
        assertTrue(report.isFinishing());
    }

    /** The assessment the HRV page writes for a report passed as extras. */
    private static String assess(float hrv, int psy, int phy, int quality) {
        // Passing hrv, analyze and HRV_des as extras skips the file. HRV_des is filled in the
        // order psychological stress, physical stress, 0, quality, 1, 70.
        Intent extras = new Intent(MyApplication.getInstance(), ReportAll_Activity.class).putExtra("hrv", hrv)
                .putExtra("analyze", new int[6]).putExtra("HRV_des", new int[]{psy, phy, 0, quality, 1, 70});
        ReportAll_Activity report = Robolectric.buildActivity(ReportAll_Activity.class, extras).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) page(report, HRV_abnormality.class).getView().findViewById(R.id.assess)).getText().toString();
    }

    @Test
    public void hrvBandsAndOverallAssessment() {
        MyApplication app = MyApplication.getInstance();
        // An hrv of 1.5 still falls in the Sympathetic3 band, while 1.51 falls in Sympathetic4.
        assertTrue(assess(1.5f, 20, 30, 50).startsWith(app.getString(R.string.Sympathetic3) + ","));
        assertTrue(assess(1.51f, 20, 30, 50).startsWith(app.getString(R.string.Sympathetic4) + ","));
        // At hrv 0.3, a quality of 60 gives Evaluation1 and 61 gives Evaluation2.
        assertTrue(assess(0.3f, 20, 30, 60).endsWith(app.getString(R.string.Evaluation1) + "\n"));
        assertTrue(assess(0.3f, 20, 30, 61).endsWith(app.getString(R.string.Evaluation2) + "\n"));
        assertTrue(assess(1f, 13, 30, 50).endsWith(app.getString(R.string.Evaluation3) + "\n"));
        assertTrue(assess(4f, 20, 30, 50).endsWith(app.getString(R.string.Evaluation5) + "\n"));
        // At hrv 1, a quality of 80 gives Evaluation9 and 81 gives Evaluation10.
        assertTrue(assess(1f, 20, 30, 80).endsWith(app.getString(R.string.Evaluation9) + "\n"));
        assertTrue(assess(1f, 20, 30, 81).endsWith(app.getString(R.string.Evaluation10) + "\n"));
        // A psychological stress of 60 makes Evaluation11 the whole assessment, with no band text
        // before it.
        assertEquals(app.getString(R.string.Evaluation11) + "\n", assess(1f, 60, 30, 50));
    }
}
