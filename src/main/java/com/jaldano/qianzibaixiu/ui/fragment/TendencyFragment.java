/*
 * Chart screen that finds two line charts and one bar chart in its layout and gives all three the
 * same seven fixed points, with x from 21 to 27. It has no events or other data source, so the
 * charts never change after initData.
 */
package com.jaldano.qianzibaixiu.ui.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.ui.activity.base.BaseFragment;
import com.jaldano.qianzibaixiu.ui.view.ChartBarView;
import com.jaldano.qianzibaixiu.ui.view.ChartLineView;

import java.util.ArrayList;
import java.util.List;

public class TendencyFragment extends BaseFragment {
	/**
	 * Private and never cleared in this class, so every newInstance call after the first returns
	 * the same object.
	 */
	private static TendencyFragment instance = null;
	private ChartLineView chartTendency, chartThermometer;
	private ChartBarView chartStep;

	public TendencyFragment() {
	}

	public static TendencyFragment newInstance() {
		if (instance == null) {
			instance = new TendencyFragment();
		}
		return instance;
	}

	@Override
	protected int inflaterlayout() {
		return R.layout.fragment_tendency;
	}

	@Override
	protected void initUI(View view) {
		chartTendency = (ChartLineView) view.findViewById(R.id.chartTendency);
		chartThermometer = (ChartLineView) view.findViewById(R.id.chartThermometer);
		chartStep = (ChartBarView) view.findViewById(R.id.chartStep);
	}

	@Override
	protected void setUpUI(Bundle savedInstanceState) {

	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void initData() {
		// 数据
		List<Point> pointXYList = new ArrayList<Point>();
		pointXYList.add(new Point(21, 78));
		pointXYList.add(new Point(22, 65));
		pointXYList.add(new Point(23, 85));
		pointXYList.add(new Point(24, 73));
		pointXYList.add(new Point(25, 78));
		pointXYList.add(new Point(26, 68));
		pointXYList.add(new Point(27, 79));

		chartTendency.setPointList(pointXYList);
		chartThermometer.setPointList(pointXYList);
		chartStep.setPointList(pointXYList);
	}
}
