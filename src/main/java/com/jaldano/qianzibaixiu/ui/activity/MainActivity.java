/*
 * BaseActivity.setContentView runs initUI, initData and initEvent, so the pager and tab bar are
 * looked up before the fragments and listeners are attached. The radio group and the pager update
 * each other: checking a button turns the page, and a swipe checks the matching button. initData
 * also starts the 7-day upload and the firmware check each time the screen is created.
 */
package com.jaldano.qianzibaixiu.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.ui.activity.base.BaseActivity;
import com.jaldano.qianzibaixiu.ui.fragment.HomeFragment;
import com.jaldano.qianzibaixiu.ui.fragment.MenstruationFragment;
import com.jaldano.qianzibaixiu.ui.fragment.TendencyFragment;
import com.jaldano.qianzibaixiu.ui.fragment.TestFragment;
import com.jaldano.qianzibaixiu.ui.fragment.UserFragment;
import com.jaldano.qianzibaixiu.utils.ReportDevicesDataUtils;
import com.zenvovio.ble.utils.ble.DfuFileDownload;

/**
 * The main screen: the five tabs in a ViewPager with a tab bar below. On opening it uploads the
 * last 7 days of band data of the current user and checks for new band firmware.
 */
public class MainActivity extends BaseActivity {

	private ViewPager vpMain;

	private RadioGroup rgTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// This call comes after setContentView, so it hides the title bar of the frame already
		// installed.
		hideTitle();
	}

	@Override
	protected void initUI() {
		vpMain = (ViewPager) findView(R.id.vpMain);
		rgTab = (RadioGroup) findView(R.id.rgTab);
	}

	@Override
	protected void initEvent() {
		rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked button's index among the group's children is used as the page index,
				// so the buttons must be direct children of the group in the same order as the
				// fragments array.
				vpMain.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		vpMain.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			// Checking the button fires the listener above, which asks for the page that is
			// already selected.
			@Override
			public void onPageSelected(int position) {
				((RadioButton) rgTab.getChildAt(position)).setChecked(true);
			}
		});
	}

	@Override
	protected void initData() {
		// The adapter returns these same instances rather than new ones, so the tab order here
		// must match the order of the buttons.
		final Fragment[] fragments = {HomeFragment.newInstance(), TendencyFragment.newInstance(),
				MenstruationFragment.newInstance(), UserFragment.newInstance(), TestFragment.newInstance()};
		// All pages stay created: a tab's setUserVisibleHint reads its views.
		vpMain.setOffscreenPageLimit(fragments.length - 1);
		vpMain.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		// The user id and band address come from the current user, so a null current user throws
		// NullPointerException here.
		User user = getMyApplication().getCurrentUser();
		ReportDevicesDataUtils.uploadForday(user.getUser_id(), 7, user.getBleMacAdress());
		DfuFileDownload.checkDfuVersion();
	}
}
