/*
 * Presents a bottom-anchored dialog with three cycling wheels for year, month and day, fed by one
 * adapter class over lists of integers. The constructors set the starting year, month position and
 * day, and onCreate fills the lists, builds the adapters and selects those positions. Turning the
 * year or month wheel rebuilds the day list to match that month's length. On the done button the
 * selected values are read back from the lists and passed to the listener as a formatted string
 * and as numbers, then the dialog closes.
 */
package com.jaldano.qianzibaixiu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvovio.ble.utils.DateUtils;
import com.zenvovio.ble.utils.UIUtil;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.ui.view.TosAdapterView;
import com.jaldano.qianzibaixiu.ui.view.TosGallery;
import com.jaldano.qianzibaixiu.ui.view.WheelTextView;
import com.jaldano.qianzibaixiu.ui.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class WheelViewDateDialog extends Dialog {

    private TextView tvTitle;
    private WheelDateAdapter day_Adapter, year_Adapter, month_Adapter;
    private WheelView mYear, mMonth, mday;
    private final int MIN_YEAR = 1900;
    private final int MAX_YEAR = 2099;
    /**
     * i_month is used directly as the month wheel's position, while i_year and i_day hold plain
     * values that are turned into positions in onCreate.
     */
    private int i_year, i_month, i_day;
    /**
     * Backing lists the adapters read. day_Array is cleared and refilled in place, so its adapter
     * sees the new days after notifyDataSetChanged.
     */
    private List<Integer> day_Array = new ArrayList<>();
    private List<Integer> year_Array = new ArrayList<>();
    private List<Integer> month_Array = new ArrayList<>();
    private String title;
    private OnWheelDateDialogClickListener clickListener;


    /**
     * Renders each integer as a centred white WheelTextView row, 40 dp tall, converted to pixels
     * once in the constructor.
     */
    class WheelDateAdapter extends BaseAdapter {
        int mHeight = 40;
        List<Integer> mData = null;
        Context context;

        public WheelDateAdapter(Context context, List<Integer> data) {
            this.context = context;
            mHeight = UIUtil.dip2px(context, mHeight);
            mData = data;
        }

        @Override
        public int getCount() {
            return mData != null ? mData.size() : 0;
        }

        @Override
        public View getItem(int arg0) {
            // Builds a fresh view for the position instead of returning the stored integer.
            return getView(arg0, null, null);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is styled only when it is newly created; a recycled convertView is already a
            // styled WheelTextView and only gets its text replaced.
            WheelTextView textView = null;
            if (convertView == null) {
                convertView = new WheelTextView(context);
                convertView.setLayoutParams(new TosGallery.LayoutParams(LayoutParams.MATCH_PARENT, mHeight));
                textView = (WheelTextView) convertView;
                textView.setTextSize(15);
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER);
            }
            if (textView == null) {
                textView = (WheelTextView) convertView;
            }
            textView.setText(String.valueOf(mData.get(position)));
            return convertView;
        }
    }

    public WheelViewDateDialog(Context context) {
        super(context, R.style.dialog);
        i_year =  DateUtils.getInstance().getCurrentYear();
        i_month =  DateUtils.getInstance().getCurrentMonth() - 1;
        i_day =  DateUtils.getInstance().getCurrentDay();
    }

    public WheelViewDateDialog(Context context, String title, int i_day, int i_month, int i_year) {
        super(context, R.style.dialog);
        this.title = title;
        this.i_day = i_day;
        // The month is stored one lower because it serves as a wheel position: month 6 gives
        // position 5, which shows 6 from month_Array.
        this.i_month = i_month - 1;
        this.i_year = i_year;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wheel_date);
        tvTitle = (TextView) findViewById(R.id.tv_dialog_title);
        mYear = (WheelView) findViewById(R.id.wheel1);
        mMonth = (WheelView) findViewById(R.id.wheel2);
        mday = (WheelView) findViewById(R.id.wheel3);
        mday.setScrollCycle(true);
        mMonth.setScrollCycle(true);
        mYear.setScrollCycle(true);
        tvTitle.setText(title);

        for (int i = 1; i <= 12; i++) {
            month_Array.add(i);
        }
        int haveDay = DateUtils.getInstance().getdays(i_year, i_month + 1);
        for (int i = 1; i <= haveDay; i++) {
            day_Array.add(i);
        }

        // Years fill positions from MIN_YEAR upward, so a year's position is the year minus
        // MIN_YEAR.
        for (int i = MIN_YEAR; i < MAX_YEAR; i++) {
            year_Array.add(i);
        }

        day_Adapter = new WheelDateAdapter(getContext(), day_Array);
        year_Adapter = new WheelDateAdapter(getContext(), year_Array);
        month_Adapter = new WheelDateAdapter(getContext(), month_Array);

        //设置视图
        mday.setAdapter(day_Adapter);
        mYear.setAdapter(year_Adapter);
        mMonth.setAdapter(month_Adapter);

        //年月日
        mYear.setSelection(i_year - MIN_YEAR);
        mday.setSelection(i_day - 1);
        mMonth.setSelection(i_month);

        //监听当前的年份
        mYear.setOnItemSelectedListener(mListener);
        //当前的月份
        mMonth.setOnItemSelectedListener(mListener);
        //当前的天
        mday.setOnItemSelectedListener(mListener);
        mYear.setUnselectedAlpha(0.5f);
        mMonth.setUnselectedAlpha(0.5f);
        mday.setUnselectedAlpha(0.5f);

        //完成按钮的监听
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while reading the selections is swallowed. The listener is then
                // not called, but the dialog still dismisses.
                try {
                    int y = year_Array.get(mYear.getSelectedItemPosition());
                    int m = month_Array.get(mMonth.getSelectedItemPosition());
                    int d = day_Array.get(mday.getSelectedItemPosition());
                    if (clickListener != null) {
                        // %02d pads month and day to two digits while the year keeps all its
                        // digits, so 1995, 3, 7 gives "1995-03-07".
                        String date = String.format("%02d-%02d-%02d", y, m, d);
                        clickListener.onDone(date, y, m, d);
                    }
                } catch (Exception e) {
                }
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Window size, gravity and animation are set after super.show() on every show: full width,
        // content height, pinned to the bottom.
        Window window = getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_menu);
    }

    /**
     * Shared by all three wheels. A selection made while the day wheel is scrolling leaves the
     * lists alone. While the year or month wheel is scrolling, the day list is rebuilt from 1 to
     * the count getdays returns for the selected year and 1-based month, so a count of 29 gives
     * days 1 to 29.
     */
    private TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view,
                                   int position, long id) {
            // 判断滚动
            if (mday.isScrolling()) {
            } else if (mYear.isScrolling() || mMonth.isScrolling()) {
                // 当前选中的年
                int year = year_Array.get(mYear.getSelectedItemPosition());
                // 当前选中的月份
                int month = month_Array.get(mMonth.getSelectedItemPosition());

                // 获取天的总数量
                int haveDay = DateUtils.getInstance().getdays(year, month);

                // Cleared rather than replaced, because day_Adapter holds this same list object.
                day_Array.clear();
                for (int i = 1; i <= haveDay; i++) {
                    day_Array.add(i);
                }
                day_Adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {
        }
    };

    public OnWheelDateDialogClickListener getOnWheelDateDialogClickListener() {
        return clickListener;
    }

    /**
     * The listener may stay null, in which case the done button only dismisses the dialog.
     */
    public void setOnWheelDateDialogClickListener(OnWheelDateDialogClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives the chosen date as text, plus the year, the 1-based month and the day.
     */
    public interface OnWheelDateDialogClickListener {
        void onDone(String date, int y, int m, int d);
    }

}
