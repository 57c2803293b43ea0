/*
 * Shows a two-page ECG report. Its results come either from intent extras or from running the
 * native ECG analysis on a recorded file, and freshly computed results are uploaded. The results
 * are kept in public static fields, so any other code reading them sees the values from the most
 * recent onCreate. A RadioGroup and a ViewPager are kept in step in both directions, and the
 * iv_zone_search view closes the screen.
 */
package com.jaldano.qianzibaixiu.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pridalor.mobile.utils.EcgNative;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.ui.fragment.Ecg_abnormality;
import com.jaldano.qianzibaixiu.ui.fragment.HRV_abnormality;
import com.jaldano.qianzibaixiu.utils.HttpParmasUtil;
import com.jaldano.qianzibaixiu.utils.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportAll_Activity extends FragmentActivity {
    /**
     * Path of the recording to analyse. It must be set before this screen starts without an hrv
     * extra; otherwise onCreate shows an error and finishes.
     */
    public static String EcgDataFile = null;
    public static float hrv = 0f;
    /**
     * Six-element result arrays, filled by the native analysis or replaced by the arrays passed as
     * extras.
     */
    public static int[] analyze = null;
    public static int[] HRV_des = null;

    static {
        // A missing native library throws UnsatisfiedLinkError, which is an Error rather than an
        // Exception, so it reaches the Throwable branch and is only logged instead of stopping
        // class loading.
        try {
            System.loadLibrary("ecgalgo");
        } catch (Exception e) {
            Log.e("EcgActivityDataAnalyze", "loadLibrary error");
        } catch (Throwable e) {
            Log.e("EcgActivityDataAnalyze", "loadLibrary err");
        }

    }


    private RadioGroup zone_radioGroup;
    private ViewPager vp;

    /**
     * Passing precomputed results makes onCreate skip the file analysis and the upload.
     */
    public static void startActivity(Context context, int[] analyze, int[] HRV_des, float hrv) {
        context.startActivity(new Intent(context, ReportAll_Activity.class).putExtra("hrv", hrv).putExtra("analyze", analyze).putExtra("HRV_des", HRV_des));
    }

    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone);

        // -3000 marks an absent hrv extra and selects the file-analysis path.
        float hrvTemp = getIntent().getFloatExtra("hrv", -3000f);

        if (hrvTemp == -3000f) {

            if (EcgDataFile == null) {
                Toast.makeText(this, R.string.data_err, Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            File EcgFileRead = new File(EcgDataFile);
            long ReadFileSize = EcgFileRead.length();
            // File.length() returns 0 for a path that does not exist, so a missing file fails this
            // size check before the isFile check; anything under 3000 bytes is rejected.
            if (ReadFileSize < 3000) {
                Toast.makeText(this, R.string.data_err2, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            if (!EcgFileRead.isFile()) {
                Toast.makeText(getApplicationContext(), R.string.data_err3, Toast.LENGTH_LONG).show();
                finish();
                return;
            }


            analyze = new int[6];
            HRV_des = new int[6];

            // The native call fills both arrays in place and returns the HRV value; a 0 at index 5
            // of HRV_des is treated as a failed analysis.
            hrv = EcgNative.HRV_des(EcgDataFile, HRV_des, analyze);

            if (HRV_des[5] == 0) {
                Toast.makeText(this, R.string.data_err, Toast.LENGTH_LONG).show();
                finish();
                return;
            }


            // Uploads the new results stamped with the current time. The callback is empty, so the
            // response and any failure are ignored and the report is shown either way.
            HttpRequest.request(true, new HttpRequest.OnHttpResponse() {
                @Override
                public void onHttpResponse(boolean isError, int code, String json) {

                }
            }, HttpParmasUtil.TYPE_POST, "https://api.vendor.example/ecg/upload", HttpParmasUtil.POST.ECG_UPLOAD(System.currentTimeMillis(), analyze, HRV_des, hrv));
        } else {
            // These replace the static arrays with whatever the caller passed; getIntArrayExtra
            // yields null when an extra is missing.
            analyze = getIntent().getIntArrayExtra("analyze");
            HRV_des = getIntent().getIntArrayExtra("HRV_des");
            hrv = hrvTemp;
        }


        zone_radioGroup = (RadioGroup) findViewById(R.id.zone_radioGroup);
        vp = (ViewPager) findViewById(R.id.vp_zone_view);

        List<Fragment> list = new ArrayList<Fragment>();

        // The list is filled with Ecg_abnormality first and HRV_abnormality second, so page 0 is
        // the ECG page.
        getFragment(list);

        my_Fragment_adater adater = new my_Fragment_adater(getSupportFragmentManager(), list);

        vp.setAdapter(adater);
        vp.setCurrentItem(0);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the radio buttons in step with swiping: page 0 checks btn_zone_topic_all
                // and page 1 checks btn_zone_hot_tag.
                switch (position) {
                    case 0:
                        zone_radioGroup.check(R.id.btn_zone_topic_all);
                        break;
                    case 1:
                        zone_radioGroup.check(R.id.btn_zone_hot_tag);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        zone_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reverse of the page listener. The two listeners trigger each other once, and the
                // loop stops because RadioGroup.check and setCurrentItem do nothing when their
                // target is already selected.
                switch (checkedId) {
                    case R.id.btn_zone_topic_all:
                        vp.setCurrentItem(0);
                        break;
                    case R.id.btn_zone_hot_tag:
                        vp.setCurrentItem(1);
                        break;
                }
            }
        });

        findViewById(R.id.iv_zone_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }


    /**
     * Serves the pre-built fragments by position. FragmentPagerAdapter keeps the fragments it has
     * created in the manager, so getItem is called only when a page's fragment does not exist yet.
     */
    class my_Fragment_adater extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public my_Fragment_adater(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;

        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }

    private void getFragment(List<Fragment> list) {
        Fragment hrvFragment = new HRV_abnormality();
        Fragment ecgFragment = new Ecg_abnormality();
        list.add(ecgFragment);
        list.add(hrvFragment);
    }
}
