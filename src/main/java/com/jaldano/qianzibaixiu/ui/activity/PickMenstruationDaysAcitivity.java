/*
 * Lets the user pick the period length in days, 5 to 11, stores it on the shared current user and
 * opens the cycle-length picker. When the physiological-period preference is off, initEvent clicks
 * next itself, so the screen is passed through with the wheel's value at that moment.
 */
package com.jaldano.qianzibaixiu.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zenvovio.ble.utils.DebugLog;
import com.zenvovio.ble.utils.PreferencesHelper;
import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.ui.activity.base.BaseActivity;
import com.jaldano.qianzibaixiu.ui.view.NumericWheelAdapter;
import com.jaldano.qianzibaixiu.ui.view.WheelPickView;

public class PickMenstruationDaysAcitivity extends BaseActivity {
	private WheelPickView wvDay;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menstrualperiod_pick);
		hideTitle();
	}

	@Override
	protected void initEvent() {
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
						User currentUser = MyApplication.getInstance()
								.getCurrentUser();
						if (currentUser != null) {
							// The adapter starts at 5, so index 0 gives 5 days and index 6 gives
							// 11. With no current user nothing is saved and the screen stays open.
							int menstrualDays = wvDay.getCurrentItem() + 5;
							DebugLog.i("menstrualDays=" + menstrualDays);
							currentUser.setMenstrualDays(menstrualDays);
							MyApplication.getInstance().setCurrentUser(
									currentUser);
							startToActivity(PickMenstruationCycleAcitivity.class);
						}

					}
				});
		if (!PreferencesHelper.getInstance().getIsPhysiologicalPeriod()) {
			// performClick runs the listener registered just above, so this call must stay after
			// that setOnClickListener.
			findViewById(R.id.one_time_next).performClick();
		}
	}

	@Override
	protected void initData() {
		// The +5 offset in the next-button handler depends on this lower bound.
		wvDay.setAdapter(new NumericWheelAdapter(5, 11));
		wvDay.setLabel(getString(R.string.day));
		wvDay.setCyclic(true);
		wvDay.setCurrentItem(0);// 默认5
	}

	@Override
	protected void initUI() {
		wvDay = (WheelPickView) findViewById(R.id.wvDay);
	}
}
