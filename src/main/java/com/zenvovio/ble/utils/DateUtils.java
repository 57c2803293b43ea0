/*
 * Holds helpers that sum per-minute step bytes into buckets and that read or convert the current
 * date and time. Every date and time getter builds a fresh Calendar in the device's default time
 * zone, so values from separate calls can come from different instants. The 12- and 24-hour
 * converters format the hour as two digits, parse it with a SimpleDateFormat "HH" pattern and read
 * the hour back from a Calendar. The instance methods hold no state, so the singleton only gives
 * callers one shared object to call them on.
 */
package com.zenvovio.ble.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtils {
    /**
     * Created lazily by getInstance; volatile so any thread sees the finished object.
     */
    private static volatile DateUtils instance = null;

    private DateUtils() {
    }

    public static DateUtils getInstance() {
        // The class lock is taken on every call, not only the first, so creation happens once even
        // under concurrent calls.
        synchronized (DateUtils.class) {
            if (instance == null) {
                instance = new DateUtils();
            }
        }
        return instance;
    }

    /**
     * 在数据末尾补24个0后，按每60分钟累加步数
     *
     */
    public static int[] getMinuteSumFor24Copies(byte[] data) {
        // The 24 appended zero bytes pad the data so the last hour still closes. Bytes count as
        // unsigned 0–255. With 1440 bytes, length becomes 1464, so a sum closes at i = 60, 120, …
        // 1440, giving 24 sums (minute 480, 08:00, is in sum 8). Empty data gives an empty array.
        byte[] padded = Arrays.copyOf(data, data.length + 24);
        // Collects finished hour sums; its size decides the length of the returned array.
        List<Integer> bytesFor24 = new ArrayList<>();
        int step = 0;
        for (int i = 0, length = padded.length; i < length; i++) {
            // Each sum covers 60 values; anything from the last multiple of 60 on is dropped.
            if ((i != 0) && (i % 60 == 0)) {//进入60分钟的循环
                bytesFor24.add(step);//将一小时内的步数写入集合
                step = 0;//清零，为下一次统计
            }
            // Added after the boundary check, so the value at index 60 opens the next sum instead
            // of closing the previous one.
            step += padded[i] & 0xFF;
        }
        // Copies the boxed sums into a primitive array in the same order.
        int[] hourSums = new int[bytesFor24.size()];
        for (int i = 0; i < bytesFor24.size(); i++) {
            hourSums[i] = bytesFor24.get(i);
        }
        return hourSums;
    }


    /***
     *
     *  按每59个数据累加步数
     */
    public List<Integer> get2MinuteSumFor24Copies(byte[] minuteSteps) {
        List<Integer> bytesFor24 = new ArrayList<>();
        int step = 0;
        // A sum closes after adding index i when i is a nonzero multiple of 59, so the first sum
        // covers indices 0 to 59 (60 values) and each later one 59 values. With 1440 bytes, sums
        // close at 59, 118 and so on up to 1416, giving 24 sums, and indices 1417 to 1439 are
        // dropped.
        for (int i = 0, length = minuteSteps.length; i < length; i++) {
            step += (minuteSteps[i] & 0xFF);
            if ((i != 0) && ((i % 59) == 0)) {
                bytesFor24.add(step);
                step = 0;//清零，为下一次统计
            }
        }
        return bytesFor24;
    }

    /**
     * 按指定格式获得当前时间
     */
    public String getCurrentTime(String format) {
        // Locale.ENGLISH keeps month and day names in English whatever the device language.
        SimpleDateFormat simpledateformat = new SimpleDateFormat(format, Locale.ENGLISH);
        return simpledateformat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取这个月的天数
     *
     * @param year  年份
     * @param month 月份
     * @return 该月的天数
     */
    public int getdays(int year, int month) {
        Calendar c = Calendar.getInstance();
        // The month argument is read as 1-based: Calendar months are 0-based and day 0 rolls back
        // to the last day of the month before. For getdays(2024, 2), set(2024, MARCH, 0) lands on
        // 29 February, so the result is 29.
        c.set(year, month, 0);
        return c.get(Calendar.DATE);
    }

    /**
     * 获取上个月最后一天是星期几
     */
    public int getWeek(int year, int month) {
        Calendar c = Calendar.getInstance();
        // With a 1-based month, month - 1 is the Calendar index of that same month and day 0 steps
        // back one day. For getWeek(2024, 3) this is 29 February 2024. The result is the raw
        // DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday.
        c.set(year, month - 1, 0);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 获取当前系统年份
     */
    public int getCurrentYear() {
        Calendar calendar = getCurrentCalendar();
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 获取当月
     */
    public int getCurrentMonth() {
        Calendar calendar = getCurrentCalendar();
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * 获取当前日历
     */
    public Calendar getCurrentCalendar() {
        Calendar calendar = Calendar.getInstance();
        // Sets the clock time explicitly, although getInstance already starts at the current time.
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar;
    }

    /**
     * 获取当前天
     */
    public int getCurrentDay() {
        Calendar c = getCurrentCalendar();
        return c.get(Calendar.DAY_OF_MONTH);
    }

    public String formatToTen(int number) {
        // Pads values below 10 to two characters, e.g. 7 gives "07" and 12 gives "12".
        // changeTimeTo12 and changeTimeTo24 use it to build their "HH" input.
        return number < 10 ? "0" + number : (number + "");
    }


    /**
     * @param year  年
     * @param month 月
     * @param day   日
     * @return the result returns a monday based on sunday
     */
    public int getDayOfWeek(int year, int month, int day) {
        Calendar time = Calendar.getInstance();
        time.set(year, month - 1, day);
        // Month is 1-based here. Subtracting 1 from DAY_OF_WEEK gives Sunday 0 through Saturday 6.
        return time.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public int[] getCurrentHourMinuteSecond() {
        Calendar calendar = getCurrentCalendar();
        int[] hms = new int[3];
        // The hour goes through changeTimeTo12, so it lies in 1 to 12 and carries no AM/PM flag;
        // callers needing that use isAM or isPM.
        hms[0] = changeTimeTo12(calendar.get(Calendar.HOUR_OF_DAY));
        hms[1] = calendar.get(Calendar.MINUTE);
        hms[2] = calendar.get(Calendar.SECOND);
        return hms;
    }

    public int getCurrentSecond() {
        Calendar calendar = getCurrentCalendar();
        return calendar.get(Calendar.SECOND);
    }

    public int getCurrentMinute() {
        Calendar calendar = getCurrentCalendar();
        return calendar.get(Calendar.MINUTE);
    }

    public int getCurrentHourFor12(){
        Calendar calendar = getCurrentCalendar();
        // Calendar.HOUR gives 0 to 11, so noon and midnight both read as 0.
        return calendar.get(Calendar.HOUR);//上12是12小时制 下12是24小时制
    }

    public int getCurrentHourFor24(){
        Calendar calendar = getCurrentCalendar();
        return calendar.get(Calendar.HOUR_OF_DAY);//上12是12小时制 下12是24小时制
    }

    public boolean isAM(){
        Calendar calendar = Calendar.getInstance();
        int amPm = calendar.get(Calendar.AM_PM);
        if (amPm == Calendar.AM) {
            return true;
        }
        return false;
    }

    public boolean isPM(){
        Calendar calendar = Calendar.getInstance();
        int amPm = calendar.get(Calendar.AM_PM);
        if (amPm == Calendar.PM) {
            return true;
        }
        return false;
    }

    public int[] getCurrentHourMinuteSecondFor24() {
        Calendar calendar = getCurrentCalendar();
        int[] hms = new int[3];
        hms[0] = calendar.get(Calendar.HOUR_OF_DAY);
        hms[1] = calendar.get(Calendar.MINUTE);
        hms[2] = calendar.get(Calendar.SECOND);
        return hms;
    }

    @SuppressLint("SimpleDateFormat")
    public int changeTimeTo12(int h_24) {
        // 12 and 0 are handled first because Calendar.HOUR would report both as 0; each returns
        // 12.
        if(h_24 == 12){
            return h_24;
        }else if(h_24 == 0){
            return 12;
        }
        Date date = null;
        try {
            // For other hours, e.g. 15, this parses "15" as 15:00 and Calendar.HOUR gives 3.
            // Values 1 to 11 come back unchanged. On a parse error the input is returned as is.
            date = (Date) new SimpleDateFormat("HH").parseObject(formatToTen(h_24));
        } catch (ParseException e) {
            e.printStackTrace();
            return h_24;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR);
    }

    @SuppressLint("SimpleDateFormat")
    public int changeTimeTo24(int h_12, boolean isAM) {
        // 12 is first taken as 0, so 12 AM becomes 0 and 12 PM becomes 12.
        h_12 = h_12 % 12;
        if (!isAM) {//是PM
            h_12 = h_12 + 12;
        }
        Date date = null;
        try {
            date = (Date) new SimpleDateFormat("HH").parseObject(formatToTen(h_12));
        } catch (ParseException e) {
            e.printStackTrace();
            return h_12;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // For 3 PM, 3 % 12 + 12 = 15, "15" is parsed, and HOUR_OF_DAY returns 15. On a parse error
        // the computed hour is returned without the round trip.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
}
