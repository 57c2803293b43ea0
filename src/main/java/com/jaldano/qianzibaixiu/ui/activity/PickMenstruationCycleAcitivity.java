/*
 * Lets the user pick the cycle length in days, 20 to 38, stores it on the shared current user and
 * opens the last-period date picker. When the physiological-period preference is off, initEvent
 * clicks next itself, so the screen is passed through with the wheel's value at that moment.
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

public class PickMenstruationCycleAcitivity extends BaseActivity {
	private WheelPickView wvDay;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menstrualcycle_pick);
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
							// The adapter starts at 20, so index 8 gives 28 days and index 18
							// gives 38. With no current user nothing is saved and the screen stays
							// open.
							int menstrualCycle = wvDay.getCurrentItem() + 20;
							DebugLog.i("menstrualCycle=" + menstrualCycle);
							currentUser.setMenstrualCycle(menstrualCycle);
							MyApplication.getInstance().setCurrentUser(
									currentUser);
							startToActivity(PickLastComeAcitivity.class);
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
		// The +20 offset in the next-button handler depends on this lower bound.
		wvDay.setAdapter(new NumericWheelAdapter(20, 38));
		wvDay.setLabel(getString(R.string.day));
		wvDay.setCyclic(true);
		wvDay.setCurrentItem(8);// 默认28
	}

	@Override
	protected void initUI() {
		wvDay = (WheelPickView) findViewById(R.id.wvDay);
	}
}
