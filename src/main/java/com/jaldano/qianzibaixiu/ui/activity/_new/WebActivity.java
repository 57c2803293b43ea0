/*
 * The static startActivity puts the title and address into the "title" and "url" extras. onCreate
 * reads the title and shows the back button, and initData loads the address into the WebView.
 */
package com.jaldano.qianzibaixiu.ui.activity._new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.ui.activity.base.BaseActivity;

/**
 * Shows a web page (FAQ, privacy) under the given title.
 */
public class WebActivity extends BaseActivity {

	private WebView webView;

	public static void startActivity(Context context, String title, String url) {
		context.startActivity(new Intent(context, WebActivity.class).putExtra("title", title).putExtra("url", url));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// The title is set after setContentView because tvTitle belongs to the base frame that
		// BaseActivity.onCreate inflates.
		setTitle(getIntent().getStringExtra("title"));
		setLeftViewWillBack();
	}

	@Override
	protected void initUI() {
		webView = (WebView) findView(R.id.webView);
	}

	/**
	 * initData runs before this method, so the client is attached after loading has been asked
	 * for.
	 */
	@Override
	protected void initEvent() {
		// Links open inside this page rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void initData() {
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
