/*
 * Shows where today falls in the user's menstrual cycle: either which day of a period it is, or
 * how many days remain until the next one, along with the next start date and its weekday. The
 * values come from the stored Menstruation records for the current month. inityueJin does the
 * calculation and updates the labels and MenstruationView. It runs on data init, each time the
 * fragment becomes visible, and after a save. The button handler sets the user's last period date
 * to one cycle before today and updates the user. A background task then rewrites the predicted
 * periods from that date onward, and the refresh runs back on the main thread.
 */
package com.jaldano.qianzibaixiu.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvovio.ble.utils.DebugLog;
import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.Menstruation;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.ui.activity.MenstruationHistoryAcitivity;
import com.jaldano.qianzibaixiu.ui.activity.base.BaseFragment;
import com.jaldano.qianzibaixiu.ui.view.MenstruationView;
import com.jaldano.qianzibaixiu.utils.Language;
import com.jaldano.qianzibaixiu.utils.MenstruationDataBaseHelper;
import com.jaldano.qianzibaixiu.utils.UserDataBaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MenstruationFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Shared by newInstance and cleared in onDestroy only when it still points to the destroyed
	 * object, so a newer instance is never dropped.
	 */
	private static MenstruationFragment instance;
	private TextView tvShowOverDay, tvOverDay, tvNextDay, tvNextDaysWeek;
	private MenstruationView menstruationView;
	private boolean isSaveing=false, isPeriodCome;
	/**
	 * Date one cycle before today, with a 1-based month; the click handler writes it on the main
	 * thread before the background task reads it.
	 */
	private int w_year, w_month, w_day;
	private Button period_come_or_go;
	public MenstruationFragment() {
	}

	/**
	 * Returns one shared instance; the first call creates it and later calls reuse it until it is
	 * destroyed with the screen that showed it.
	 */
	public static MenstruationFragment newInstance() {
		if (instance == null)
			instance = new MenstruationFragment();
		return instance;
	}

	@Override
	public void onDestroy() {
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	@Override
	protected int inflaterlayout() {
		return R.layout.fragment_menstruation;
	}

	@Override
	protected void initUI(View view) {
		menstruationView = (MenstruationView) view.findViewById(R.id.menstruationView);
		tvShowOverDay = (TextView) view.findViewById(R.id.tvShowOverDay);
		tvOverDay = (TextView) view.findViewById(R.id.tvOverDay);
		tvNextDay = (TextView) view.findViewById(R.id.tvNextDay);
		tvNextDaysWeek = (TextView) view.findViewById(R.id.tvNextDaysWeek);
		TextView tvmp = (TextView) view.findViewById(R.id.tvmp);
		TextView tv1=(TextView) view.findViewById(R.id.tv1);
		TextView tv2=(TextView) view.findViewById(R.id.tv2);
		TextView tv3=(TextView) view.findViewById(R.id.tv3);
		period_come_or_go=(Button) view.findViewById(R.id.period_come_or_go);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Only non-Chinese locales get sizes scaled by screen width in pixels; on a
		// 1080-pixel-wide screen the integer divisions give 43, 30 and 54.
		if (!Language.isZh()) {
			tvmp.getPaint().setTextSize(screenWidth / 25);
			tv1.getPaint().setTextSize(screenWidth / 35);
			tv2.getPaint().setTextSize(screenWidth / 35);
			tv3.getPaint().setTextSize(screenWidth / 35);
			period_come_or_go.getPaint().setTextSize(screenWidth/ 20);
		}
	}

	@Override
	protected void setUpUI(Bundle savedInstanceState) {

	}

	@Override
	protected void initEvent() {
		menstruationView.setOnClickListener(this);
		period_come_or_go.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		inityueJin();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			inityueJin();// 重新获取
		}
	}

	private void inityueJin() {
		Calendar c1 = Calendar.getInstance();
		long nowMillis = System.currentTimeMillis();
		c1.setTimeInMillis(nowMillis);
		String today = simpleDateFormat.format(new Date(nowMillis));
		// The code below handles exactly two records, one or more, or none; with none, the labels
		// and view keep their previous values.
		List<Menstruation> list = MenstruationDataBaseHelper.querytoMonth(System.currentTimeMillis());
		Menstruation menstruation = null;
		// With two records, the first is chosen if now is less than a day past its start or today
		// is its date. The second is chosen if now is past the first period's end and less than a
		// day past the second start, if today is the second's date, or if now is after the second
		// start. Otherwise the first is chosen while still within its days, and the second is
		// chosen in all remaining cases.
		if (list.size() == 2) {
			Menstruation menstruation1 = list.get(0);
			Menstruation menstruation2 = list.get(1);
			long firstStart = Long.parseLong(menstruation1.getMenstruationDateLong());
			long secondStart = Long.parseLong(menstruation2.getMenstruationDateLong());
			if ((nowMillis < firstStart + 1000 * 60 * 60 * 24)
					|| today.equalsIgnoreCase(menstruation1.getMenstruationDate())) {
				menstruation = menstruation1;
				DebugLog.e("第一次");
			} else {
				if ((nowMillis > firstStart + 1000 * 60 * 60 * 24 * menstruation1.getMenstrualDays() && nowMillis < secondStart + 1000
						* 60 * 60 * 24)
						|| (today.equalsIgnoreCase(menstruation2.getMenstruationDate()))) {
					menstruation = menstruation2;
					DebugLog.e("还没到最后一次");
				} else if (nowMillis > secondStart) {
					menstruation = menstruation2;
					DebugLog.e("已经过第2次");
				} else if ((nowMillis < firstStart + 1000 * 60 * 60 * 24 * menstruation1.getMenstrualDays())) {
					DebugLog.e("正在第1次");
					menstruation = menstruation1;
				} else {
					DebugLog.e("正在第2次");
					menstruation = menstruation2;
				}
			}
			DebugLog.e("这个月有两次:" + "1=" + menstruation1.getMenstruationDate() 
							+ ",2="+ menstruation2.getMenstruationDate() + ",today=" + today);
		} else if (list.size() > 0) {
			menstruation = list.get(0);
			DebugLog.e("这月只有一次");

		}
		if (menstruation == null) {
			DebugLog.e("menstruation==null");
		} else {
			DebugLog.e("menstruation=" + menstruation.getMenstruationDate());
			int menstrualCycle = menstruation.getMenstrualCycle();// 平均周期
			int menstrualDays = menstruation.getMenstrualDays();// 平均天数
			// The view receives the period length minus one together with the cycle length.
			menstruationView.setValueMenstrual(menstrualDays - 1, menstrualCycle);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(Long.parseLong(menstruation.getMenstruationDateLong()));
			long startTime = c.getTimeInMillis();// 本次月经开始时间
			// The end is start plus menstrualDays, so with a 5-day period from the 1st, endTime is
			// the 6th at the same clock time.
			c.add(Calendar.DATE, menstrualDays);
			long endTime = c.getTimeInMillis();// 本次月经结束时间
			if(nowMillis>=startTime&&nowMillis<=endTime) {
				// Counts whole 24-hour spans from the start instant and makes them 1-based, so a
				// start at 08:00 on the 1st gives day 3 at 10:00 on the 3rd but day 2 at 07:00 on
				// the 3rd.
				int overDay = getOffsetDay(startTime, nowMillis)+1;
				tvShowOverDay.setText(R.string.di);
				tvOverDay.setText(String.valueOf(overDay));
				menstruationView.setValueProgress(menstrualCycle, overDay - 1);
				// c1 still holds now, so the next start is today plus cycle minus overDay plus
				// one. With a 28-day cycle on day 3 that is 26 days ahead, which is the start plus
				// 28.
				c1.add(Calendar.DATE, menstrualCycle-overDay+1);
				String nextstr = simpleDateFormat.format(new Date(c1.getTimeInMillis()));
				tvNextDay.setText(nextstr);
				
			}else if (nowMillis > endTime) {// 已经出经期
				DebugLog.e("今天是:" + today);
				Calendar c2 = Calendar.getInstance();
				c2.setTimeInMillis(startTime);
				c2.add(Calendar.DATE, menstrualCycle);
				String nextstr = getDate(c2.getTimeInMillis());
				System.out.println("下次是:" + nextstr);
				int offsetDay = getOffsetDay(today, nextstr);
				tvShowOverDay.setText(R.string.hc);
				tvOverDay.setText(String.valueOf(offsetDay));
				menstruationView.setValueProgress(menstrualCycle, menstrualCycle - offsetDay);
				tvNextDay.setText(nextstr);

			} else if (nowMillis < startTime) {// 未出
				// Counted between the day strings, like the branch above, so the start's clock time
				// does not move the next start off its stored date.
				int overDay = getOffsetDay(today, getDate(startTime));
				// If more days remain than the gap between periods, today is shown as a period
				// day. With cycle 28, days 5 and 25 days to go, 23 is less than 25, so day
				// 28-25+1=4 is shown under the same label as the in-period branch.
				if ((menstrualCycle - menstrualDays) < overDay) {
					tvShowOverDay.setText(R.string.di);
					tvOverDay.setText(String.valueOf(menstrualCycle - overDay + 1));
				} else {
					tvShowOverDay.setText(R.string.hc);
					tvOverDay.setText(String.valueOf(overDay));

				}
				menstruationView.setValueProgress(menstrualCycle, menstrualCycle - overDay);
				// Today plus overDay is the stored start day, so the next date matches the record.
				c1.add(Calendar.DATE, overDay);
				String nextstr = simpleDateFormat.format(new Date(c1.getTimeInMillis()));
				tvNextDay.setText(nextstr);
			}
			// The weekday is taken from the label text just set, so each branch above must set
			// tvNextDay.
			tvNextDaysWeek.setText("(" + getWeekOfDate(tvNextDay.getText().toString()) + ")");
		}

	}


	/**
	 * 根据两个日期字符串获取时间差天数
	 * 
	 * @param before
	 * @param now
	 */
	public int getOffsetDay(String before, String now) {
		int offsetDay = 0;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// Read as UTC days, so a daylight-saving change between the dates does not lose an hour.
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			long nowTime = df.parse(now).getTime();
			long beforeTime = df.parse(before).getTime();
			// The absolute value makes the argument order irrelevant; a parse failure leaves 0.
			offsetDay = Math.abs(getOffsetDay(beforeTime, nowTime));
		} catch (ParseException e) {
		}
		return offsetDay;
	}

	/**
	 * 根据long值获取日期字符串
	 * 
	 * @param time
	 */
	public String getDate(long time) {
		return simpleDateFormat.format(new Date(time));
	}

	/**
	 * 根据两个时间戳获取时间差天数
	 * 
	 * @param before
	 * @param now
	 */
	public int getOffsetDay(long before, long now) {
		int offset = 0;
		try {
			// Integer division truncates toward zero, so 47 hours gives 1, and the result is
			// negative when now is before before.
			offset = (int) ((now - before) / (1000 * 60 * 60 * 24));
		} catch (Exception e) {
		}
		return offset;
	}

	/**
	 * 日期转星期
	 * 
	 * @param timeStr
	 */
	public String getWeekOfDate(String timeStr) {
		String week = "";
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(df.parse(timeStr).getTime());
			String[] weekStrings = { getString(R.string.d_7), getString(R.string.d_1), getString(R.string.d_2),
					getString(R.string.d_3), getString(R.string.d_4), getString(R.string.d_5), getString(R.string.d_6) };
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
			// array, whose first entry, d_7, stands for Sunday. The string is parsed in the
			// default time zone and yields an empty result on failure.
			int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			intWeek = intWeek < 0 ? 0 : intWeek;
			week = weekStrings[intWeek];
		} catch (Exception e) {
		}
		return week;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.menstruationView://月经日历
				// Tapping the cycle view opens the history screen.
				startToActivity(MenstruationHistoryAcitivity.class);
				break;
            case R.id.period_come_or_go://来月经
            	// The flag stops a second tap from starting another save while one is running; it
            	// is cleared when the background task's result arrives, the update fails or no user
            	// is loaded.
            	if(isSaveing)
            		return;
            	isSaveing=true;
            	if(!isPeriodCome) {//来了
            		User currentUser=MyApplication.getInstance().getCurrentUser();//当前用户
            		if(currentUser!=null) {
            			try {
							Calendar calendar=Calendar.getInstance();
							calendar.setTimeInMillis(System.currentTimeMillis());
							// Going back one cycle means that the first prediction saved below
							// lands on today. With a 28-day cycle, the reset date is 28 days ago.
							calendar.add(Calendar.DATE,0-currentUser.getMenstrualCycle());
							w_year=calendar.get(Calendar.YEAR);
	                    	w_month=calendar.get(Calendar.MONTH)+1;
	                    	w_day=calendar.get(Calendar.DAY_OF_MONTH);
	                        String mLastMenstruationdate=simpleDateFormat.format(new Date(calendar.getTimeInMillis()));
	                        DebugLog.e("重置上次月经"+mLastMenstruationdate);
							currentUser.setLastMenstruationdate(mLastMenstruationdate);
							// Predictions are rewritten only after the user row has been updated;
							// a failed update just clears the flag.
							boolean save =UserDataBaseHelper.update(currentUser);
							if(save){
								// The database writes run off the main thread; onPostExecute runs
								// on the main thread, so it can store the user, clear the flag and
								// redraw.
								new AsyncTask<Void, Void, Void>() {
									protected Void doInBackground(Void... params) {
										saveMenstrualList(w_year,w_month,w_day,currentUser);
										return null;
									}
									protected void onPostExecute(Void result) {
										MyApplication.getInstance().setCurrentUser(currentUser);//保存当前用户
										isSaveing=false;
										inityueJin();
										super.onPostExecute(result);
									}
								}.execute();
								
							}else{
								isSaveing=false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
            		}else{
            			isSaveing=false;
            		}
            	}
			break;
		}
	}
	
	private void saveMenstrualList(int year, int month, int day,User currentUser){
		// Local midnight of the reset day, built with the deprecated Date constructor (the year is
		// offset by 1900 and the month is 0-based), marks where deleteForLater starts.
		Date date=new Date(year-1900,month-1,day,0,0,0);
		boolean delete=MenstruationDataBaseHelper.deleteForLater(date.getTime());
		DebugLog.e("删除之后的:"+delete);
		Calendar c=Calendar.getInstance();
		// set keeps the current clock time, so every stored timestamp carries the time of the tap
		// rather than midnight.
		c.set(year, month-1, day);
		// Writes 60 periods, each one cycle after the previous; the first falls one cycle after
		// the reset day.
		for (int i = 0; i < 60; i++) {
        	int jingqi=currentUser.getMenstrualCycle();
        	c.add(Calendar.DATE,jingqi);
        	long time=c.getTimeInMillis();
        	String menstruationDate=simpleDateFormat.format(new Date(time));//下次经期时间 
        	int tianshu=currentUser.getMenstrualDays();
			// The start is stored both as a formatted date and as epoch milliseconds in a string,
			// and inityueJin parses the latter back with Long.parseLong.
			Menstruation m=new Menstruation(0,menstruationDate,String.valueOf(time), tianshu, jingqi);
			boolean isSave=MenstruationDataBaseHelper.add(m);
			DebugLog.e("预计月经:"+menstruationDate+",周期:"+jingqi+",天数:"+tianshu+" 保存-"+isSave);
		}
	}
}
