/*
 * Shows the ECG report's six indicator names in a grid. Each name turns red when the flag at the
 * same index in ReportAll_Activity.analyze is nonzero. Tapping a cell opens an alert whose message
 * is the explanation at that index. Analyzes, Analyzes_Explain and the analyze flags are all read
 * by the same grid position.
 */
package com.jaldano.qianzibaixiu.ui.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.ui.activity.ReportAll_Activity;
import com.jaldano.qianzibaixiu.ui.view.MyGridView;
import com.jaldano.qianzibaixiu.utils.AbAlertDialogFragment;
import com.jaldano.qianzibaixiu.utils.AbDialogUtil;

public class Ecg_abnormality extends Fragment implements AdapterView.OnItemClickListener{
			
	//心电报告上面的各项指标的名称和异常分析的说明
	public static int[] Analyzes = { 
			R.string.xlbq,R.string.xlgs,R.string.xdgh,
			R.string.tbqk,R.string.lbqk,R.string.fxzb};

	/**
	 * Parallel to Analyzes: entry i is the explanation shown when cell i is tapped, so both arrays
	 * must keep the same order and length.
	 */
	public static int[] Analyzes_Explain = { 
			R.string.arrhythmia,R.string.polycardia,R.string.cardiac_arrhythmia,
		    R.string.arrest,R.string.drain_bo,R.string.atrial_premature_beat};
	private MyGridView gridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so layout_* attributes on the root of ecg_report are not
		// applied.
		View inflate = inflater.inflate(R.layout.ecg_report, null);
		gridView = (MyGridView) inflate.findViewById(R.id.gridview);
		// The adapter reads ReportAll_Activity.analyze by grid position, so that array needs at
		// least six entries.
		Analyze_myadapter adapter = new Analyze_myadapter(Analyzes,ReportAll_Activity.analyze);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		return inflate;
	}
	
	class Analyze_myadapter extends BaseAdapter{
		int[] lists;int[] des;ColorStateList normalColor;
		public Analyze_myadapter(int[] lists,int[] des) {
			this.lists = lists;this.des = des;
		}
		@Override
		public int getCount() {
			return lists.length;
		}
		@Override
		public Object getItem(int position) {
			return lists[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = View.inflate(getActivity(), R.layout.grid_item, null);
			}
			TextView tv_item = (TextView) convertView.findViewById(R.id.tv_item);
			// The first cell comes freshly inflated, so its color is the normal one; a recycled cell
			// that was red gets it back for a flag of zero.
			if (normalColor == null)normalColor = tv_item.getTextColors();
			tv_item.setText(lists[position]);
			// A nonzero flag marks the indicator abnormal and turns its name red; zero restores
			// the captured normal color.
			if (des[position] != 0)tv_item.setTextColor(Color.RED);
			else tv_item.setTextColor(normalColor);
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// position indexes Analyzes_Explain directly; neither dialog callback does anything
			// here.
			switch (parent.getId()) {
			case R.id.gridview://分析评价异常解释
				AbDialogUtil.showAlertDialog(getActivity(), 0, getActivity().getString(R.string.xdbg), getActivity().getResources().getString(Analyzes_Explain[position]), new AbAlertDialogFragment.AbDialogOnClickListener(){
					@Override
					public void onPositiveClick() {}
					@Override
					public void onNegativeClick() {}
				});
				break;
		  }
		}
	
}
