/*
 * Shows one day of either temperature or heart-rate readings for the current user and device,
 * chosen by the static type. For a chosen date, resetDate updates the label, requests that day's
 * download and calls showDetails. showDetails reads the stored Base64 record and keeps
 * every fifth byte as a 5-minute sample. It zeroes out-of-range samples, averages the rest per
 * hour for the bar graph and lists each nonzero sample. The arrows move the date one day, and a
 * database-change listener reruns showDetails for last_time.
 */
package com.jaldano.qianzibaixiu.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvovio.ble.utils.DebugLog;
import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.entity.UserData;
import com.jaldano.qianzibaixiu.ui.activity.base.BaseActivity;
import com.jaldano.qianzibaixiu.ui.view.DetailBarGraph;
import com.jaldano.qianzibaixiu.utils.ReportDevicesDataUtils;
import com.jaldano.qianzibaixiu.utils.UserDataDataBaseHelper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrtherDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	public static final int TYPE_TEMPERATURE = 0x01;
	public static final int TYPE_HEART_RATE = 0x02;
	/**
	 * Static, so it must be set before the activity starts: onCreate picks the title from it, and
	 * showDetails and convertTo24H read it on every redraw.
	 */
	public static int type = TYPE_TEMPERATURE;
	private User user;
	private void resetDate(int i_year, int i_month, int i_day, long time) {
		tvDateTime.setText(String.format("%02d-%02d-%02d", i_year, i_month + 1, i_day));	
		ReportDevicesDataUtils.downloadForday(time);
		showDetails(time);
}
	private void showDetails(final long time) {
		// Remembered so that the database-change listener redraws the same day.
		last_time = time;	
		adapter.clear();	
		final String mac = MyApplication.getInstance().getCurrentUser()
				.getBleMacAdress();
		List<UserData> result = UserDataDataBaseHelper.queryForday(MyApplication
				.getInstance().getCurrentUser().getUser_id(), time,
				mac);
		if (result != null && result.size() != 0) {
			UserData userData = result.get(0);
			String string = "";
			if (type == TYPE_TEMPERATURE) {
				string = userData.getTemperatureByteArraysBase64();
			} else if (type == TYPE_HEART_RATE) {
				string = userData.getHeartRateByteArraysBase64();
			}
			if (string != null) {
				byte[] array = Base64.decode(string, Base64.NO_WRAP);
				// Only bytes 0, 5, 10, ... are checked; the bytes between them are left as they
				// are and dropped later by convertTo288H5.
				for (int i = 0; i < array.length; i+=5) {
					if(array[i]!=0){
						if (type == TYPE_TEMPERATURE) {
							// A raw byte r means 25 + r*0.1 degrees; for example, 100 gives 35.0.
							// Only 27 to 45 degrees (raw 20 to 200) are kept. Anything else
							// becomes 0, which the later steps treat as no data.
							double temperature = 25
									+ (array[i] & 0xff) * 0.1d;
							if(temperature >= 27 && temperature <= 45){
								
							}else{
								array[i] = 0;
							}
						} else if (type == TYPE_HEART_RATE) {
							// The unsigned byte is taken directly as bpm, and only 50 to 180 is
							// kept.
							double heartrate = (array[i] & 0xff) ;
							if(heartrate >= 50 && heartrate <= 180){
								
							}else{
								array[i] = 0;
							}
						}
						System.out.println("找到:"+array[i]);
					}	
				}
				
				// Picks the same every-fifth bytes; a 1440-byte array gives 288 samples, one per 5
				// minutes.
				byte[] t288 = convertTo288H5(array);	
				// Cleared again because convertTo24H adds one list entry per nonzero sample.
				adapter.clear();
				//24小时
				int[] values;
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd");
				try {
					// The date string has no time, so the calendar starts at midnight, and sample
					// i falls at i*5 minutes.
					Date parse = sdf.parse(userData.getDate());
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(parse.getTime());
					values = convertTo24H(calendar, t288);					
					mDetailBarGraph.setValue(values);
					// Scrolls to the newest entry.
					lvHistory.setSelection(adapter.getCount() - 1);
				} catch (Exception e) {
					e.printStackTrace();
				}	
				mDetailBarGraph
						.setOnDrawTextListener(new DetailBarGraph.OnDrawTextListener() {

							@Override
							public String onDrawFloatText(
									int[] array, int position) {
								String string = "";
								if (type == TYPE_TEMPERATURE) {
									if (array[position] == 0) {
										string = String.format(
												"%02d:00~%02d:59 "+getString(R.string.nodata), position,
												position);
									} else {
										// The hourly average is still in raw units, so it is
										// converted with the same 25 + r*0.1 formula.
										double temperature = 25
												+ array[position] * 0.1d;
										string = String.format(
												"%02d:00~%02d:59  %.1f℃",
												position, position,
												temperature);
									}

								} else if (type == TYPE_HEART_RATE) {
									if (array[position] == 0) {
										string = String.format(
												"%02d:00~%02d:59 "+getString(R.string.nodata), position,
												position);
									} else {
										string = String.format(
												"%02d:00~%02d:59  %02dbpm",
												position, position,
												array[position]);
									}
								}
								return string;
							}

						});
			} else {
				mDetailBarGraph.setValue(new int[24]);
			}
		} else {	
			DebugLog.e(getString(R.string.nodata));
			// No record for the day shows 24 empty bars; the list was already cleared at the
			// start.
			mDetailBarGraph.setValue(new int[24]);
		}
	}
	
	/**
	 * Walks the samples while advancing the calendar 5 minutes per sample. Whenever the minute is
	 * 55, the hour bucket is closed before that sample is added. So bucket 0 averages 00:00 to
	 * 00:50, and bucket 1 averages 00:55 to 01:50. Zero samples are skipped. A bucket with no
	 * samples divides by 1 and stays 0. Averages are rounded; for example, 72 and 75 give 73.5,
	 * which rounds to 74.
	 */
	private int[] convertTo24H(Calendar calendar, byte[] t288) {
		int sum = 0;
		int count = 0;
		int pos = 0;
		int[] array = new int[24];
		for (int i = 0; i < t288.length; i++) {
			if (calendar.get(Calendar.MINUTE) == 55) {
				array[pos] = Math.round(sum / (count == 0 ? 1f : count * 1f));
				sum = 0;
				count = 0;
				pos++;
			}
			
			int t = t288[i] & 0xff;
			if( t != 0){
				sum += t;
				count++;
				if (type == TYPE_TEMPERATURE) {
					double temperature = 25
							+ t * 0.1d;
					String format = String.format(getString(R.string.ttt_2)+":%.1f℃ "+
							getString(R.string.time2)+":%s", temperature,new SimpleDateFormat(
						"yyyy-MM-dd HH:mm").format(calendar.getTime()));
					adapter.add(format);
				} else if (type == TYPE_HEART_RATE) {
					String format = String.format(getString(R.string._bpm_2)+":%02dbpm "+
							getString(R.string.time2)+":%s", t,new SimpleDateFormat(
						"yyyy-MM-dd HH:mm").format(calendar.getTime()));
					adapter.add(format);

				}
			}
			
			
			// The calendar is advanced for every sample, zero or not, so the timestamps stay
			// aligned with the sample positions.
			calendar.add(Calendar.MINUTE, 5);
		}
		System.out.println(Arrays.toString(array));
		return array;
	}

	/**
	 * Takes bytes 0, 5, 10, ... into an array of data.length/5 entries.
	 */
	private byte[] convertTo288H5(byte[] data) {
		byte[] t288 = new byte[data.length/5];
		int m = 0;
		for (int i = 0; i < data.length; i+=5) {
				t288[m] = data[i];
				m++;
		}
		return t288;
	}
	private ArrayAdapter<String> adapter;
	private long last_time;
	/**
	 * These starting values are replaced with today's date in initData.
	 */
	private int i_day=1990, i_month=1, i_year=1;
	private int currentYear, currentMonth, currentDay;
	private TextView tvDateTime;
	private DetailBarGraph mDetailBarGraph;
	private ImageView tvDateLeft, tvDateRight;
	private ListView lvHistory;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ortherdetails);
		setLeftViewWillBack();
		if(type==TYPE_TEMPERATURE){
			setTitle(R.string.t_msg);
		}else if(type==TYPE_HEART_RATE){
			setTitle(R.string.bmp_msg);
		}else{
			setTitle(R.string.msg);
		}
	}

	@Override
	protected void onDestroy() {
		UserDataDataBaseHelper.setDataBasesChangeListener(null);
		super.onDestroy();
	}

	@Override
	protected void initEvent() {
		tvDateLeft.setOnClickListener(this);
		tvDateRight.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		lvHistory.setAdapter(adapter);

		user = MyApplication.getInstance().getCurrentUser();
		
		// currentYear, currentMonth and currentDay hold today and stop the right arrow from moving
		// past it.
		Calendar c = Calendar.getInstance();
		long currentTimeMillis = System.currentTimeMillis();
		c.setTimeInMillis(currentTimeMillis);
		i_year=currentYear = c.get(Calendar.YEAR);
		i_month=currentMonth = c.get(Calendar.MONTH);
		i_day=currentDay = c.get(Calendar.DATE);

		resetDate(i_year, i_month, i_day, currentTimeMillis);

		UserDataDataBaseHelper
				.setDataBasesChangeListener(new UserDataDataBaseHelper.DataBasesChangeListener() {

					@Override
					public void onNotifyChange() {
						// If nothing has been shown yet, the current time is used instead.
						if (last_time <= 0) {
							last_time = System.currentTimeMillis();
						}
						showDetails(last_time);
					}
				});
	}

	@Override
	protected void initUI() {
		mDetailBarGraph = (DetailBarGraph) findView(R.id.mDetailBarGraph);
		tvDateLeft = (ImageView) findView(R.id.tvDateLeft);
		tvDateTime = (TextView) findView(R.id.tvDateTime);
		tvDateRight = (ImageView) findView(R.id.tvDateRight);
		lvHistory = (ListView) findView(R.id.lvHistory);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvDateLeft:
			Calendar cL = Calendar.getInstance();
			// Calendar.getInstance keeps the current time of day, so the timestamp passed on is
			// the chosen date at the present clock time.
			cL.set(i_year, i_month, i_day);
			cL.add(Calendar.DATE, -1);
			i_year = cL.get(Calendar.YEAR);
			i_month = cL.get(Calendar.MONTH);
			i_day = cL.get(Calendar.DATE);

			resetDate(i_year, i_month, i_day, cL.getTimeInMillis());
			break;
		case R.id.tvDateRight:

			Calendar cR = Calendar.getInstance();
			cR.set(i_year, i_month, i_day);
			cR.add(Calendar.DATE, +1);
			// Refuses to move into a later year than today's, or past today within today's
			// year.
			if (currentYear >= cR.get(Calendar.YEAR)) {
				
			} else {
				return;
			}
			if (currentYear == cR.get(Calendar.YEAR) && (currentMonth < cR.get(Calendar.MONTH)
					|| currentMonth == cR.get(Calendar.MONTH) && currentDay < cR.get(Calendar.DATE))) {
				return;
			}
			i_year = cR.get(Calendar.YEAR);
			i_month = cR.get(Calendar.MONTH);
			i_day = cR.get(Calendar.DATE);

			resetDate(i_year, i_month, i_day, cR.getTimeInMillis());
			break;
		case R.id.reLoad:
			// Returns only when year, month and day all differ from today; otherwise today's data
			// is reloaded.
			if ((currentYear != i_year)
					&& (currentMonth != i_month)
					&& (currentDay != i_day)) {
				return;
			}
			showDetails(System.currentTimeMillis());
			break;

		default:
			break;
		}
	}
}
