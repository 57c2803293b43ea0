/*
 * Lets the user pick the date the last period began on year, month and day wheels, and saveDone
 * stores it. A date later than today is rejected with a toast. Otherwise the date goes onto the
 * shared current user, the profile is posted through HttpRequest, and a successful reply adds the
 * user to the local database. A background task then replaces stored period entries with 60
 * predicted starts one cycle apart, after which MainActivity is started and MyApplication.exit is
 * called; a failed request or add closes the progress dialog and is told in a toast. When the
 * physiological-period preference is off, saveDone runs straight from onCreate.
 */
package com.jaldano.qianzibaixiu.ui.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.zenvovio.ble.utils.DateUtils;
import com.zenvovio.ble.utils.DebugLog;
import com.zenvovio.ble.utils.PreferencesHelper;
import com.zenvovio.ble.utils.TipsUtils;
import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.Menstruation;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.ui.activity.base.BaseActivity;
import com.jaldano.qianzibaixiu.ui.view.NumericWheelAdapter;
import com.jaldano.qianzibaixiu.ui.view.OnWheelChangedListener;
import com.jaldano.qianzibaixiu.ui.view.WheelPickView;
import com.jaldano.qianzibaixiu.utils.HttpParmasUtil;
import com.jaldano.qianzibaixiu.utils.HttpRequest;
import com.jaldano.qianzibaixiu.utils.MenstruationDataBaseHelper;
import com.jaldano.qianzibaixiu.utils.UserDataBaseHelper;

import java.util.Calendar;
import java.util.Date;

public class PickLastComeAcitivity extends BaseActivity {
	private WheelPickView year_weight;
	private WheelPickView month_weight;
	private WheelPickView day_weight;
	/**
	 * Year shown at wheel index 0, so a year is always defMinValue plus the index. initData
	 * replaces the 1960 default with last year, so the year wheel holds only last year and this
	 * year.
	 */
	private int defMinValue = 1960;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menstrual_last_come_pick);
		hideTitle();
		// With the preference off, the first child of the content layout is hidden and the date is
		// saved at once, without a click on next, using whatever the wheels hold at that moment.
		if (!PreferencesHelper.getInstance().getIsPhysiologicalPeriod()) {
			((ViewGroup) getContentView().findViewById(R.id.ll_base_content))
					.getChildAt(0).setVisibility(View.INVISIBLE);
			saveDone();
		}
	}

	@Override
	protected void initEvent() {
		// Changing the year rebuilds the day wheel so its length fits the selected month in that
		// year. newValue is an index, so the year is defMinValue + newValue.
		year_weight
				.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelPickView wheel, int oldValue,
							int newValue) {
						day_weight
								.setAdapter(new NumericWheelAdapter(
										1,
										DateUtils
												.getInstance()
												.getdays(
														defMinValue + newValue,
														month_weight
																.getCurrentItem() + 1)));
					}
				});
		month_weight.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelPickView wheel, int oldValue,
					int newValue) {
				// newValue is a zero-based month index, so index 1 asks getdays for month 2 of the
				// selected year.
				day_weight.setAdapter(new NumericWheelAdapter(1, DateUtils
						.getInstance().getdays(
								defMinValue + year_weight.getCurrentItem(),
								newValue + 1)));
			}
		});
		this.findViewById(R.id.one_time_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		this.findViewById(R.id.one_time_next).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveDone();
					}
				});
	}

	private void saveDone() {
		// A dialog left from an earlier call is dismissed before a new one is shown, so repeated
		// calls do not stack dialogs.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(PickLastComeAcitivity.this, null,
				getString(R.string.www));
		int year = defMinValue + year_weight.getCurrentItem(); // 年
		int month = month_weight.getCurrentItem() + 1; // 月
		int day = day_weight.getCurrentItem() + 1;
		// 和今天做比较
		Calendar c = Calendar.getInstance();
		// The selected day at 23:59:59, moved back one day, is the previous day's last second,
		// which is in the future only when the selection is after today. Example: if today is the
		// 10th, picking the 11th gives the 10th at 23:59:59, which is later than now and rejected.
		// Picking the 10th gives the 9th and passes.
		c.set(year, month - 1, day, 23, 59, 59);
		c.add(Calendar.DATE, -1);
		long next_day_millis = c.getTimeInMillis();
		if (next_day_millis > System.currentTimeMillis()) {
			progressDialog.dismiss();
			TipsUtils.toast(getApplicationContext(), R.string.outof_doday);
		} else {
			User currentUser = MyApplication.getInstance().getCurrentUser();
			// Month and day are zero-padded to two digits, so month 3, day 7 give a string ending
			// in "-03-07".
			final String date = String.format("%02d-%02d-%02d", year, month,
					day);
			DebugLog.i("LastMenstruationdate=" + date);
			currentUser.setLastMenstruationdate(date);
			MyApplication.getInstance().setCurrentUser(currentUser);
			// The posted fields are read from currentUser after the new date was set, so the
			// request carries the date just picked. Only a reply with isError false followed by a
			// successful local add leads on to the background task; HttpRequest toasts a failed
			// request itself.
			HttpRequest.request(PickLastComeAcitivity.this, true, new HttpRequest.OnHttpResponse() {
				@Override
				public void onHttpResponse(final boolean isError, int code,
						String json) {
					if (!isError) {
						final boolean add = UserDataBaseHelper.add(currentUser);
						if (add) {// 添加数据到本地数据库
							new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									// Starting from the picked day at midnight and stepping back
									// one cycle makes the first step in saveMenstrualList land
									// back on the picked day. Example: with a 28-day cycle the
									// base is 28 days earlier, and the first saved entry is the
									// picked date.
									Calendar base = Calendar.getInstance();
									base.set(year, month - 1, day, 0, 0, 0);
									base.add(Calendar.DATE,
											-currentUser.getMenstrualCycle());
									saveMenstrualList(base.get(Calendar.YEAR),
											base.get(Calendar.MONTH) + 1,
											base.get(Calendar.DAY_OF_MONTH),
											currentUser);
									return null;
								}

								// Runs on the UI thread after all entries are written, so the main
								// screen opens only once the local data is in place.
								protected void onPostExecute(Void result) {
									if (progressDialog != null)
										progressDialog.dismiss();
									startToActivity(MainActivity.class);
									MyApplication.getInstance().exit();
									super.onPostExecute(result);
								}
							}.execute();
						} else {
							progressDialog.dismiss();
							TipsUtils.toast(getApplicationContext(), R.string.save_err);
						}
					} else {
						progressDialog.dismiss();
					}
				}
			}, HttpParmasUtil.TYPE_POST, "https://api.vendor.example/user/update",
						HttpParmasUtil.POST.UPDATE("昵称001", "",
								currentUser.getBirthday(), "", "",
								currentUser.getHeight() + "",
								currentUser.getWeight() + "",
								currentUser.getLastMenstruationdate(),
								currentUser.getMenstrualDays(),
								currentUser.getMenstrualCycle(), "",
								currentUser.getGender() + ""));
		}
	}

	/**
	 * Clears entries through deleteForLater with the current time, then writes 60 Menstruation
	 * rows. Each loop step adds one cycle before saving, so entry i lies (i + 1) cycles after the
	 * given date. With a 28-day cycle the last entry is 60 × 28 = 1680 days after it. Each row
	 * keeps the formatted date, the millisecond timestamp as a string, and the user's period
	 * length and cycle.
	 */
	private void saveMenstrualList(int year, int month, int day, User currentUser) {
		boolean deleted = MenstruationDataBaseHelper
				.deleteForLater(System.currentTimeMillis());
		DebugLog.e("删除之后的:" + deleted);
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, day);
		for (int i = 0; i < 60; i++) {
			c.add(Calendar.DATE, currentUser.getMenstrualCycle());
			long timeInMillis = c.getTimeInMillis();
			String menstruationDate = simpleDateFormat.format(new Date(
					timeInMillis));
			Menstruation mens = new Menstruation(0, menstruationDate, String
					.valueOf(timeInMillis), currentUser.getMenstrualDays(),
					currentUser.getMenstrualCycle());
			boolean added = MenstruationDataBaseHelper.add(mens);
			DebugLog.e("预计月经:" + menstruationDate + " 保存-" + added);
		}

	}

	@Override
	protected void initData() {
		// The year wheel runs from last year to this year, so its initial index, currentYear -
		// defMinValue, is always 1.
		defMinValue = DateUtils.getInstance().getCurrentYear() - 1;
		year_weight.setAdapter(new NumericWheelAdapter(defMinValue, DateUtils
				.getInstance().getCurrentYear()));
		year_weight.setLabel(getString(R.string.y));
		year_weight.setCyclic(false);
		month_weight.setAdapter(new NumericWheelAdapter(1, 12));
		month_weight.setLabel(getString(R.string.m));
		month_weight.setCyclic(true);

		// The day wheel starts sized for the current month; later month or year changes resize it
		// through the listeners set in initEvent.
		day_weight.setAdapter(new NumericWheelAdapter(1, DateUtils
				.getInstance().getdays(
						DateUtils.getInstance().getCurrentYear(),
						DateUtils.getInstance().getCurrentMonth())));
		day_weight.setLabel(getString(R.string.day22));
		day_weight.setCyclic(true);

		year_weight.setCurrentItem(DateUtils.getInstance().getCurrentYear()
				- defMinValue);
		// The wheels open on today's date. Month and day are stored as zero-based indexes, so one
		// is subtracted from each.
		month_weight.setCurrentItem(DateUtils.getInstance().getCurrentMonth()-1);
		day_weight.setCurrentItem(DateUtils.getInstance().getCurrentDay()-1);
	}

	@Override
	protected void initUI() {
		year_weight = (WheelPickView) findViewById(R.id.year_weight);
		month_weight = (WheelPickView) findViewById(R.id.month_weight);
		day_weight = (WheelPickView) findViewById(R.id.day_weight);
	}
}
