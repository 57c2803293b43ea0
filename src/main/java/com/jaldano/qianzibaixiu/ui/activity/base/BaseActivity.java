/*
 * onCreate inflates the base frame once and keeps it in contentView, and every title helper works
 * on that frame. setContentView fills the frame's content area and then runs the three init hooks.
 * super.onCreate must therefore run before setContentView or any title call, or the frame and
 * tvTitle are still null.
 */
package com.jaldano.qianzibaixiu.ui.activity.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;

import java.text.SimpleDateFormat;

/**
 * Every screen's base: a title bar above ll_base_content, which holds the screen's layout as child
 * 0. Setting a layout runs initUI, initData and initEvent in that order.
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * The format is shared by every activity and formats dates as year, month and day joined by
	 * hyphens.
	 */
	@SuppressLint("SimpleDateFormat")
	protected static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	protected Context context;

	private View contentView;

	private TextView tvTitle;

	protected abstract void initUI();

	protected abstract void initEvent();

	protected abstract void initData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Each screen registers itself with the application object as soon as it is created.
		getMyApplication().addActivity(this);
		contentView = getLayoutInflater().inflate(R.layout.activity_base, null);
		tvTitle = (TextView) contentView.findViewById(R.id.tvBaseTitle);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The old content is removed first, so a second call replaces the screen's layout rather
		// than stacking layouts.
		ViewGroup content = (ViewGroup) contentView.findViewById(R.id.ll_base_content);
		content.removeAllViews();
		// Inflating with a parent attaches the layout to ll_base_content, so it becomes child 0 of
		// that container.
		getLayoutInflater().inflate(layoutResID, content);
		super.setContentView(contentView);
		// The hooks run after the window holds the frame, so findView finds the screen's views in
		// initUI. initData runs before initEvent, so listeners are attached after the data is
		// loaded.
		initUI();
		initData();
		initEvent();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		tvTitle.setText(title);
	}

	public void hideTitle() {
		contentView.findViewById(R.id.rlBaseTitle).setVisibility(View.GONE);
	}

	/** Shows the left view of the title bar; a click on it closes the screen. */
	public void setLeftViewWillBack() {
		View left = contentView.findViewById(R.id.btnTitleLeft);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** Shows the right view (id btnTitleRight) with the text. */
	public View getRightView(String text, int resId, View.OnClickListener onClickListener) {
		TextView right = (TextView) contentView.findViewById(R.id.btnTitleRight);
		right.setText(text);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(onClickListener);
		return right;
	}

	/**
	 * This searches the window's view tree, which contains the frame only after setContentView.
	 */
	public View findView(int id) {
		return findViewById(id);
	}

	public View getContentView() {
		return contentView;
	}

	protected void startToActivity(Class<?> toActivity) {
		startActivity(new Intent(this, toActivity));
	}

	public MyApplication getMyApplication() {
		return (MyApplication) getApplication();
	}
}
