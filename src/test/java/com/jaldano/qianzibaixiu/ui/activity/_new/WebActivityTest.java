package com.jaldano.qianzibaixiu.ui.activity._new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void pageOpensUnderItsTitleInTheBaseLayoutAndExitClosesIt() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.startActivity(caller, "FAQ", "http://www.vendor.example/brand/q.asp");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("FAQ", ((TextView) activity.findViewById(R.id.tvBaseTitle)).getText().toString());
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.ll_base_content)).getChildAt(0);
        assertEquals("http://www.vendor.example/brand/q.asp", shadowOf(webView).getLastLoadedUrl());
        app.exit();
        assertTrue(activity.isFinishing());
    }
}
