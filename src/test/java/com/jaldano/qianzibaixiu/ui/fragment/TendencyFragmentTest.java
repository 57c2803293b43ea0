/*
 * Opens MainActivity for a user with no stored data, switches to the Tendency tab and checks that
 * its three charts are shown and laid out with a non-zero size.
 */
package com.jaldano.qianzibaixiu.ui.fragment;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jaldano.qianzibaixiu.AppHost;
import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TendencyFragmentTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void tabShowsItsThreeCharts() {
        // A plain User with no fields set is enough to build MainActivity for this tab.
        MyApplication.getInstance().setCurrentUser(new User());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbTendency).performClick();
        for (int id : new int[]{R.id.chartTendency, R.id.chartThermometer, R.id.chartStep}) {
            View chart = main.findViewById(id);
            // isShown is true only when the chart and all its ancestors are visible. A non-zero
            // width and height show the layout gave it room.
            assertTrue(chart.isShown() && chart.getWidth() > 0 && chart.getHeight() > 0);
        }
    }
}
