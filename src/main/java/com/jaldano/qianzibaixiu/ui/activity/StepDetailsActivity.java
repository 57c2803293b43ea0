/*
 * Shows one day's step record for the current user: a 24-bar hourly graph, the total steps, the
 * span of active time, and a distance and calorie estimate from the user's height and weight. The
 * shown day is held in i_year, i_month and i_day, with i_month zero-based as in Calendar. The
 * arrows move the day by one without passing today. Each change starts ReportDevicesDataUtils'
 * download for that day and then redraws from the local database, and a database-change listener
 * redraws the day last shown.
 */
package com.jaldano.qianzibaixiu.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvovio.ble.utils.DateUtils;
import com.zenvovio.ble.utils.DebugLog;
import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.entity.UserData;
import com.jaldano.qianzibaixiu.ui.activity.base.BaseActivity;
import com.jaldano.qianzibaixiu.ui.view.DetailBarGraph;
import com.jaldano.qianzibaixiu.utils.ReportDevicesDataUtils;
import com.jaldano.qianzibaixiu.utils.UserDataDataBaseHelper;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

public class StepDetailsActivity extends BaseActivity implements View.OnClickListener {


    private DetailBarGraph stepDetailBarGraph;
    private TextView tvTodayStepNum;
    private TextView tvTodayStepTime;
    private TextView tvTodayStepDistance;
    private TextView tvTodayStepCalories;
    private ImageView tvDateLeft;
    private TextView tvDateTime;
    private ImageView tvDateRight;
    private View reLoad;

    /**
     * Millis of the day last drawn; it stays zero until the first draw, and the database listener
     * then falls back to now.
     */
    private long last_time ;
    private User user;

    /**
     * These starting values are overwritten in initData before any use; i_month holds a zero-based
     * Calendar month.
     */
    private int i_day = 1990;
    private int i_month = 1;
    private int i_year = 1;
    /**
     * Snapshot of today taken in initData, used to block forward navigation past today and to
     * limit reload to today.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stepdetails);
        setLeftViewWillBack();
        setTitle(R.string.step_msg);
    }

    @Override
    protected void onDestroy() {
        UserDataDataBaseHelper.setDataBasesChangeListener(null);
        super.onDestroy();
    }

    @Override
    protected void initEvent() {
        reLoad.setOnClickListener(this);
        tvDateLeft.setOnClickListener(this);
        tvDateRight.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        user = MyApplication.getInstance().getCurrentUser();

        Calendar c = Calendar.getInstance();
        long currentTimeMillis = System.currentTimeMillis();
        c.setTimeInMillis(currentTimeMillis);
        i_year = c.get(Calendar.YEAR);
        i_month = c.get(Calendar.MONTH);
        i_day = c.get(Calendar.DATE);

        currentYear = i_year;
        currentMonth = i_month;
        currentDay = i_day;

        resetDate(i_year, i_month, i_day, currentTimeMillis);

        UserDataDataBaseHelper.setDataBasesChangeListener(new UserDataDataBaseHelper.DataBasesChangeListener() {
            @Override
            public void onNotifyChange() {
                // The listener can fire before anything has been drawn; falling back to now then
                // shows today.
                if (last_time <= 0)last_time =System.currentTimeMillis();
                showStepDetails(last_time);
            }
        });
    }

    @SuppressLint("DefaultLocale")
    private void resetDate(int year, int month, int day, long time) {

        // The text comes from the fields, not the parameters, so callers must update i_year,
        // i_month and i_day first; one is added to the zero-based month.
        tvDateTime.setText(String.format("%02d-%02d-%02d", i_year, i_month + 1, i_day));

        ReportDevicesDataUtils.downloadForday(time);

        showStepDetails(time);
    }

    private void showStepDetails(long time) {

        // Recorded so the database listener redraws this same day.
        last_time = time;
        String bleMacAdress = MyApplication.getInstance().getCurrentUser().getBleMacAdress();
        // Records are matched by user id, time and the bound device address; only the first match
        // is used.
        List<UserData> userDatas = UserDataDataBaseHelper.queryForday(MyApplication.getInstance().getCurrentUser().getUser_id(),time, bleMacAdress);


        if (userDatas == null || userDatas.size() == 0 || userDatas.get(0).getStepByteArraysBase64() == null) {
            DebugLog.e("无步数数据");
            // An all-zero 24-slot array keeps the graph's bar count unchanged when there is no
            // record or the record holds no steps.
            stepDetailBarGraph.setValue(new int[24]);
            tvTodayStepNum.setText("0");
            tvTodayStepTime.setText("0h0m");
            tvTodayStepDistance.setText("0 km");
            tvTodayStepCalories.setText("0 kcal");

        } else {
            UserData userData = userDatas.get(0);
            String stepByteArraysBase64 = userData.getStepByteArraysBase64();
            if (stepByteArraysBase64 != null) {
                byte[] stepByteArrays = Base64.decode(stepByteArraysBase64, Base64.NO_WRAP);
                // Folds the decoded bytes into 24 hourly sums, which feed both the graph and the
                // total.
                int[] hourlySteps = DateUtils.getInstance().getMinuteSumFor24Copies(stepByteArrays);

                stepDetailBarGraph.setValue(hourlySteps);
                stepDetailBarGraph.setOnDrawTextListener(new DetailBarGraph.OnDrawTextListener() {
                    @Override
                    public String onDrawFloatText(int[] value, int position) {
                        // Floating label for a bar. An empty hour shows its range and the no-data
                        // string; otherwise it shows the range, the count and the step label, e.g.
                        // 08:00~08:59 followed by 523.
                        return value[position] == 0 ? (String.format("%02d:00~%02d:59  " + getString(R.string.nodata), position, position)) : String.format("%02d:00~%02d:59  %s" + getString(R.string.step_2), position, position, value[position]);
                    }
                });


                int totalSteps = 0;
                for (int i = 0; i < hourlySteps.length; i++) {
                    totalSteps += hourlySteps[i];
                }
                tvTodayStepNum.setText(String.valueOf(totalSteps));

                // Totals above five digits get a smaller text size so they fit.
                if (totalSteps > 99999) {
                    tvTodayStepNum.setTextSize(15f);
                }

                // Active time spans from the first to the last minute with steps
                int firstActive = -1;
                int lastActive = -1;
                // Bytes are masked with 0xFF so values above 127 still count as positive. For
                // example, a first nonzero slot at 480 and a last at 1050 give 570, shown as
                // 9h30m.
                for (int i = 0; i < stepByteArrays.length; i++) {
                    if ((stepByteArrays[i] & 0xFF) > 0) {
                        if (firstActive < 0) {
                            firstActive = i;
                        }
                        lastActive = i;
                    }
                }
                int moveTime = lastActive - firstActive;
                // With no active slot or a single one, moveTime is 0 and the time text shows 0h0m.
                if (moveTime > 0) {
                    tvTodayStepTime.setText(String.valueOf(moveTime / 60) + "h" + String.valueOf(moveTime % 60) + "m");
                } else {
                    tvTodayStepTime.setText("0h0m");
                }

                // Each step counts as height times 0.0036, and the sum is divided by 1000 for km:
                // 10000 steps at height 170 give 6120, then 6.12 km.
                float distance = totalSteps * user.getHeight() * 0.0036f;
                distance = distance / 1000;
                // new BigDecimal(float) takes the float's exact binary value, and HALF_UP at two
                // places gives the shown figure.
                tvTodayStepDistance.setText(String.valueOf(new BigDecimal(distance).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()).concat("km"));

                // Calories are km times weight times 0.636: 6.12 km at weight 60 gives about
                // 233.54 kcal.
                float calories = distance * user.getWeight() * 0.636f;
                tvTodayStepCalories.setText(String.valueOf(new BigDecimal(calories).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()).concat("kcal"));
            }
        }
    }

    @Override
    protected void initUI() {

        stepDetailBarGraph = (DetailBarGraph) findView(R.id.stepDetailBarGraph);
        tvTodayStepNum = (TextView) findView(R.id.tvTodayStepNum);
        tvTodayStepTime = (TextView) findView(R.id.tvTodayStepTime);
        tvTodayStepDistance = (TextView) findView(R.id.tvTodayStepDistance);
        tvTodayStepCalories = (TextView) findView(R.id.tvTodayStepCalories);
        tvDateLeft = (ImageView) findView(R.id.tvDateLeft);
        tvDateTime = (TextView) findView(R.id.tvDateTime);
        tvDateRight = (ImageView) findView(R.id.tvDateRight);
        reLoad = findView(R.id.reLoad);
    }

    @Override
    public void onClick(View v) {
        Calendar c_left = null;
        Calendar c_right = null;
        int year;
        int month;
        int day;
        switch (v.getId()) {
            case R.id.tvDateLeft:
                c_left = Calendar.getInstance();
                // Calendar.getInstance starts at the present moment, so set keeps the current time
                // of day, and add rolls correctly across month and year ends.
                c_left.set(i_year, i_month, i_day);
                c_left.add(Calendar.DATE, -1);
                i_year = c_left.get(Calendar.YEAR);
                i_month = c_left.get(Calendar.MONTH);
                i_day = c_left.get(Calendar.DATE);
                resetDate(i_year, i_month, i_day, c_left.getTimeInMillis());
                break;
            case R.id.tvDateRight:
                c_right = Calendar.getInstance();
                c_right.set(i_year, i_month, i_day);
                c_right.add(Calendar.DATE, 1);
                year = c_right.get(Calendar.YEAR);
                month = c_right.get(Calendar.MONTH);
                day = c_right.get(Calendar.DATE);

                // Never move past today
                if (currentYear >= year) {
                    // Moves forward only when the next day's year is not after the current year
                    // and, within the current year, its month and day are not after today's; with
                    // today the 15th, showing the 15th blocks the step to the 16th.
                    if (currentYear == year && (currentMonth < month || currentMonth == month && currentDay < day)) {
                        return;
                    }
                    i_year = c_right.get(Calendar.YEAR);
                    i_month = c_right.get(Calendar.MONTH);
                    i_day = c_right.get(Calendar.DATE);
                    resetDate(i_year, i_month, i_day, c_right.getTimeInMillis());
                }
                break;
            case R.id.reLoad:
                // Reload only applies while today is shown
                if (currentYear != i_year || currentMonth != i_month || currentDay != i_day) return;
                // Redraws using the present moment, which falls on the displayed day because of
                // the check above.
                showStepDetails(System.currentTimeMillis());
                break;
        }
    }
}
