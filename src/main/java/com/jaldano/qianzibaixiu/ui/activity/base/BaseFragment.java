/*
 * Abstract base for fragments hosted by a BaseActivity. onCreateView caches the host, inflates the
 * subclass layout, then runs initUI, setUpUI, initEvent and initData in that order, so later hooks
 * can use views found by earlier ones. The helpers below rely on the cached context and
 * contentView, so they only work once onCreateView has run.
 */
package com.jaldano.qianzibaixiu.ui.activity.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;

public abstract class BaseFragment extends Fragment {

	protected BaseActivity context;
	
	protected View contentView; 
	
	protected abstract int inflaterlayout();
	
	protected abstract void initUI(View contentView);
	
	protected abstract void setUpUI(Bundle savedInstanceState);
	
	protected abstract void initEvent();
	
	protected abstract void initData();
	
	@SuppressLint("SimpleDateFormat")
	protected SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = (BaseActivity)getActivity();
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		contentView = inflater.inflate(inflaterlayout(), container,false);
		initUI(contentView);
		setUpUI(savedInstanceState);
		initEvent();
		initData();
		return contentView;
	}
	
	protected Context getApplicationContext(){
		return context.getApplicationContext();
	}
	
	/**
	 * Call only after onCreateView has set contentView; the found view is returned so callers can
	 * keep a reference without a second lookup.
	 */
	protected View OnClickByViewId(int id,View.OnClickListener onClick){
		View findViewById = contentView.findViewById(id);
		findViewById.setOnClickListener(onClick);
		return findViewById;
	}
	
	protected void startToActivity(Class<?> toActivity){
		Intent intent = new Intent(getActivity(), toActivity);
		startActivity(intent);
	}
	
	/**
	 * Does nothing before onCreateView, while context is still null.
	 */
	protected void setTitle(CharSequence title) {
		if(context!=null){
			context.setTitle(title);
		}
	}

	protected void setTitle(int title) {
		if(context!=null){
			context.setTitle(title);
		}
	}
}
