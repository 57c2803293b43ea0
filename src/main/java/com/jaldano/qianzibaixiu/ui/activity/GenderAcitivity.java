/*
 * Lets the user pick a gender by tapping one of two text views, then stores it on the current User
 * and opens PickHeightAcitivity. A tap marks the tapped view with a Boolean TRUE tag and
 * highlights it. The next button reads those tags. initUI must assign tv0 and tv1 before initEvent
 * attaches listeners to them.
 */
package com.jaldano.qianzibaixiu.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.ui.activity.base.BaseActivity;

public class GenderAcitivity extends BaseActivity implements View.OnClickListener{
    private TextView tv0,tv1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender);
        hideTitle();
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.one_time_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.one_time_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = MyApplication.getInstance().getCurrentUser();
                // With no current user the next button does nothing.
                if (user != null) {
                    // tv1 maps to gender 1 and tv0 to 0. If neither was tapped, both tags are
                    // still null, so a toast is shown and the screen stays.
                    if (Boolean.TRUE.equals(tv1.getTag())) {
                        user.setGender(1);
                    } else if (Boolean.TRUE.equals(tv0.getTag())) {
                        user.setGender(0);
                    } else {
                        Toast.makeText(context, R.string.xb, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    MyApplication.getInstance().setCurrentUser(user);
                    startToActivity(PickHeightAcitivity.class);
                }
            }
        });

        tv0.setOnClickListener(this);
        tv1.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUI() {
        tv1=(TextView) findViewById(R.id.tv1);
        tv0=(TextView) findViewById(R.id.tv0);
    }

    @Override
    public void onClick(View v) {
        // Both views are reset first, so after any tap exactly one view carries TRUE and the
        // highlight colour.
        tv0.setTag(false);
        tv0.setTextColor(getResources().getColor(R.color.grey));
        tv1.setTag(false);
        tv1.setTextColor(getResources().getColor(R.color.grey));
        v.setTag(true);
        ((TextView) v).setTextColor(getResources().getColor(R.color.status_bar_color));
    }


}
