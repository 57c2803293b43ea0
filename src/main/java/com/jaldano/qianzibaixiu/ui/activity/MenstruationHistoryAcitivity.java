/*
 * Lists past menstruation records in a ListView. initData creates the adapter and starts loading
 * the history. An AsyncTask queries MenstruationDataBaseHelper with the current time off the UI
 * thread, then hands the list to the adapter in onPostExecute on the UI thread. initUI must find
 * listMenstrual before initData sets the adapter on it.
 */
package com.jaldano.qianzibaixiu.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.adapter.MyBaseAdapter;
import com.jaldano.qianzibaixiu.entity.Menstruation;
import com.jaldano.qianzibaixiu.ui.activity.base.BaseActivity;
import com.jaldano.qianzibaixiu.utils.MenstruationDataBaseHelper;

import java.util.List;

public class MenstruationHistoryAcitivity extends BaseActivity implements
		View.OnClickListener {
	private ListView listMenstrual;
	private MenstruaAdapter menstruaAdapter;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menstruation_history);
		setTitle(R.string.d_msg);
		setLeftViewWillBack();
	}
	@Override
	protected void initEvent() {
		
	}
	@Override
	protected void initData() {
		menstruaAdapter = new MenstruaAdapter(this);
		listMenstrual.setAdapter(menstruaAdapter);
		geiHistory();
	 }
	
	/**
	 * The query runs in doInBackground, and the adapter is touched only in onPostExecute, which
	 * runs on the UI thread.
	 */
	private void geiHistory() {
		new AsyncTask<Void, Void, List<Menstruation>>() {

			@Override
			protected List<Menstruation> doInBackground(Void... params) {
				return MenstruationDataBaseHelper.queryForBefor(System.currentTimeMillis());
			}

			@Override
			protected void onPostExecute(List<Menstruation> result) {
				// A null result leaves the list empty; the adapter keeps whatever it held before.
				if (result != null) {
					menstruaAdapter.setList(result);
				}
				super.onPostExecute(result);
			}
		}.execute();
		
	}
	@Override
	protected void initUI() {
		listMenstrual = (ListView) findView(R.id.listMenstrual);
	}
	@Override
	public void onClick(View v) {
		
	}
	class MenstruaAdapter extends MyBaseAdapter<Menstruation>{

		public MenstruaAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int index, View v, ViewGroup parent) {
			if (v == null) {
				v = getLayoutInflaterView(R.layout.item_menstruation);
			}
			TextView tvStartDay = (TextView) MyBaseAdapter.ViewHolder.get(v,R.id.tvStartDay);
			TextView tvStartDate = (TextView) MyBaseAdapter.ViewHolder.get(v,R.id.tvStartDate);
			TextView tvStartCycle = (TextView) MyBaseAdapter.ViewHolder.get(v,R.id.tvStartCycle);
			Menstruation m = getItem(index);
			tvStartDay.setText(String.valueOf(m.getMenstrualDays()));
			// The cycle count gets the R.string.day text appended, resolved through the outer
			// activity's context.
			tvStartCycle.setText(String.valueOf(m.getMenstrualCycle()).concat(MenstruationHistoryAcitivity.this.context.getString(R.string.day)));
			tvStartDate.setText(String.valueOf(m.getMenstruationDate()));
			return v;
		}
	}
}
