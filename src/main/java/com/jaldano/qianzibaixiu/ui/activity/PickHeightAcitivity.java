/*
 * Lets the user pick a height in centimetres on a cyclic wheel and stores it on the shared current
 * user before opening the weight picker. The wheel index is turned into centimetres by adding the
 * adapter's lower bound of 30, and the back button just finishes the screen.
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

public class PickHeightAcitivity extends BaseActivity {
	private WheelPickView wvHeight;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_height_pick);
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
							// Index to value: the adapter starts at 30, so index 130 gives 160 cm.
							// With no current user nothing is saved and the screen stays open.
							int height = wvHeight.getCurrentItem() + 30;
							DebugLog.i("height=" + height);
							currentUser.setHeight(height);
							MyApplication.getInstance().setCurrentUser(
									currentUser);
							startToActivity(PickWeightAcitivity.class);
						}

					}
				});
	}

	@Override
	protected void initData() {
		// The 30 to 200 range must agree with the +30 offset in the next-button handler, so
		// changing the lower bound means changing both.
		wvHeight.setAdapter(new NumericWheelAdapter(30, 200));
		wvHeight.setLabel("cm");
		wvHeight.setCyclic(true);
		wvHeight.setCurrentItem(100 + 30);// 默认160
	}

	@Override
	protected void initUI() {
		wvHeight = (WheelPickView) findViewById(R.id.wvHeight);
	}
}
