/*
 * Lets the user pick a weight in kilograms on a cyclic wheel, stores it on the shared current user
 * and opens the period-length picker. The wheel index becomes kilograms by adding the adapter's
 * lower bound of 30, and the back button just finishes the screen.
 */
package com.jaldano.qianzibaixiu.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zenvovio.ble.utils.DebugLog;
import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.ui.activity.base.BaseActivity;
import com.jaldano.qianzibaixiu.ui.view.NumericWheelAdapter;
import com.jaldano.qianzibaixiu.ui.view.WheelPickView;

public class PickWeightAcitivity extends BaseActivity {
	private WheelPickView wvWeigth;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight_pick);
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
							// The adapter starts at 30, so index 20 gives 50 kg and index 170
							// gives 200. With no current user nothing is saved and the screen
							// stays open.
							int weigth = wvWeigth.getCurrentItem() + 30;
							DebugLog.i("weigth=" + weigth);
							currentUser.setWeight(weigth);
							MyApplication.getInstance().setCurrentUser(
									currentUser);
							startToActivity(PickMenstruationDaysAcitivity.class);
						}

					}
				});
	}

	@Override
	protected void initData() {
		// The 30 to 200 range must agree with the +30 offset in the next-button handler, so
		// changing the lower bound means changing both.
		wvWeigth.setAdapter(new NumericWheelAdapter(30, 200));
		wvWeigth.setLabel("kg");
		wvWeigth.setCyclic(true);
		wvWeigth.setCurrentItem(50 - 30);// 默认50
	}

	@Override
	protected void initUI() {
		wvWeigth = (WheelPickView) findViewById(R.id.wvWeight);
	}
}
