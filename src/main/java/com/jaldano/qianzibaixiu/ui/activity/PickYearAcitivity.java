/*
 * Lets a user pick a birth date on three wheels and keeps the day wheel's range matched to the
 * chosen year and month. On confirmation it stores the date on the current user, sets the
 * physiological-period flag from the birth year, and opens the gender screen. initUI must run
 * before initData and initEvent, because both use the wheel fields it fills. The year wheel's item
 * index is an offset from 1900, and the month and day indexes are zero-based, so every read adds
 * 1900 or 1.
 */
package com.jaldano.qianzibaixiu.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zenvovio.ble.utils.DateUtils;
import com.zenvovio.ble.utils.DebugLog;
import com.zenvovio.ble.utils.PreferencesHelper;
import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.ui.activity.base.BaseActivity;
import com.jaldano.qianzibaixiu.ui.view.NumericWheelAdapter;
import com.jaldano.qianzibaixiu.ui.view.OnWheelChangedListener;
import com.jaldano.qianzibaixiu.ui.view.WheelPickView;

public class PickYearAcitivity extends BaseActivity {
    /**
     * Item index i stands for year 1900 + i, matching the adapter range set in initData.
     */
    private WheelPickView year_weight;
    private WheelPickView month_weight;
    private WheelPickView day_weight;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PickYearAcitivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_year_pick);
        hideTitle();
    }

    @Override
    protected void initEvent() {
        year_weight.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelPickView wheel, int oldValue, int newValue) {
                // Rebuilds the day range when the year moves: index 80 with month item 1 asks
                // getdays for year 1980 and month 2.
                day_weight.setAdapter(new NumericWheelAdapter(1, DateUtils.getInstance().getdays(newValue + 1900, (month_weight.getCurrentItem() + 1))));
            }
        });

        month_weight.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelPickView wheel, int oldValue, int newValue) {
                // Same rebuild when the month moves; newValue is zero-based so 1 is added, while
                // the year is the year wheel's current index plus 1900.
                day_weight.setAdapter(new NumericWheelAdapter(1, DateUtils.getInstance().getdays((year_weight.getCurrentItem() + 1900), (newValue + 1))));
            }
        });

        findViewById(R.id.one_time_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int currentYear = DateUtils.getInstance().getCurrentYear();
                // Index 80 gives 1980. With current year Y, birth years Y-54 through Y-11 set the
                // flag to true; Y-10 and Y-55 fail the strict comparisons and set it to false.
                int birthYear = year_weight.getCurrentItem() + 1900;

                DebugLog.i("选择年=" + birthYear);

                // Only users between 10 and 55 years old get the physiological period feature
                if ((birthYear < (currentYear - 10)) && birthYear > (currentYear - 55)) {
                    DebugLog.i("其他人类");
                    PreferencesHelper.getInstance().setIsPhysiologicalPeriod(true);
                } else {
                    DebugLog.i("老人或小孩=" + birthYear);
                    PreferencesHelper.getInstance().setIsPhysiologicalPeriod(false);

                }

                // Gives year-month-day with month and day padded to two digits, e.g. 1980-03-07;
                // years from 1900 on already have four digits, so their padding never applies.
                String date = String.format("%02d-%02d-%02d", birthYear, (month_weight.getCurrentItem() + 1), (day_weight.getCurrentItem() + 1));

                DebugLog.i("date=" + date);

                // Both branches store the birthday, register the user with the application and
                // open the gender screen; when no user exists yet, a new User holding only the
                // birthday is created.
                User user = MyApplication.getInstance().getCurrentUser();
                if (user == null) {
                    user = new User();
                    user.setBirthday(date);
                    MyApplication.getInstance().setCurrentUser(user);
                    startToActivity(GenderAcitivity.class);
                } else {
                    user.setBirthday(date);
                    MyApplication.getInstance().setCurrentUser(user);
                    startToActivity(GenderAcitivity.class);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Item count is the current year minus 1899, so the last index is always the current year.
        year_weight.setAdapter(new NumericWheelAdapter(1900, DateUtils.getInstance().getCurrentYear()));//从1900年到本年
        year_weight.setLabel(getString(R.string.y));
        year_weight.setCyclic(true);

        month_weight.setAdapter(new NumericWheelAdapter(1, 12));
        month_weight.setLabel(getString(R.string.m));
        month_weight.setCyclic(true);

        // The first day range is taken from the current year and month; the listeners in initEvent
        // replace it once the year or month wheel changes.
        day_weight.setAdapter(new NumericWheelAdapter(1, DateUtils.getInstance().getdays(DateUtils.getInstance().getCurrentYear(), DateUtils.getInstance().getCurrentMonth())));
        day_weight.setLabel(getString(R.string.day22));
        day_weight.setCyclic(true);

        // Preselects index 80, which the click handler reads back as 1980.
        year_weight.setCurrentItem(80);
    }

    @Override
    protected void initUI() {
        year_weight = (WheelPickView) findViewById(R.id.year_weight);
        month_weight = (WheelPickView) findViewById(R.id.month_weight);
        day_weight = (WheelPickView) findViewById(R.id.day_weight);
    }
}
