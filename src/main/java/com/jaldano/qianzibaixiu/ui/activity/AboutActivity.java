/*
 * Shows the app version on the About screen. onCreate sets the layout and title, initUI finds the
 * version TextView, and initData writes the localised label, then "v " and the package's
 * versionName.
 */
package com.jaldano.qianzibaixiu.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.ui.activity.base.BaseActivity;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {
    private TextView tvVersion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.about1);
        setLeftViewWillBack();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        // Depends on initUI having run first, since tvVersion is assigned only there.
        tvVersion.setText(getString(R.string.version) + "v " + getAppVersion());
    }

    @Override
    protected void initUI() {
        tvVersion = (TextView) findView(R.id.tvVersion);
    }

    private String getAppVersion() {
        // This default is shown when the package lookup throws. Any exception is swallowed and
        // this value is kept.
        String version = "1.0.0";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
        }
        return version;
    }
}
