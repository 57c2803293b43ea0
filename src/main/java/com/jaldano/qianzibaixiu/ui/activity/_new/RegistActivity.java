/*
 * Serves both account signup and password reset, chosen by the "type" extra, which defaults to
 * TYPE_REGIST. tvGetAuthCode sends the email and type to request a verification code. On success
 * it starts a 60-second countdown that keeps the button unclickable. submit validates the email,
 * code and password, then posts to the signup or reset endpoint. Signup saves the returned token
 * and opens PickYearAcitivity, while reset shows a toast and closes. time is created in onCreate,
 * started after a code is sent, and cancelled in onDestroy.
 */
package com.jaldano.qianzibaixiu.ui.activity._new;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.network.bean.GsonUser;
import com.zenvovio.ble.utils.TipsUtils;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.ui.activity.PickYearAcitivity;
import com.jaldano.qianzibaixiu.ui.activity.base.BaseActivity;
import com.jaldano.qianzibaixiu.utils.HttpParmasUtil;
import com.jaldano.qianzibaixiu.utils.HttpRequest;
import com.jaldano.qianzibaixiu.utils.JsonUtil;
import com.jaldano.qianzibaixiu.utils.SaveUtils;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
    private EditText etEmail;
    private EditText etAuthCode;
    private TextView tvGetAuthCode;
    private EditText etPsw;
    private TimeCount time;
    /**
     * Values for the "type" extra, read in onCreate and sent with the code request.
     */
    public static final int TYPE_REGIST = 1;
    public static final int TYPE_RESET_PSW = 2;

    public static void startActivity(Context context, int type) {
        context.startActivity(new Intent(context, RegistActivity.class).putExtra("type", type));
    }

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", TYPE_REGIST);
        setContentView(R.layout.activity_regist);
        switch (type) {
            case TYPE_REGIST:
                setTitle(getString(R.string.t_reg));
                break;
            case TYPE_RESET_PSW:
                setTitle(getString(R.string.t_respsw));
                break;
            // Any other type leaves the title unset, and submit then sends nothing.
            default:
                break;
        }
        getRightView(getString(R.string.t_done), -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Counts 60000 ms in steps of 1000 ms, giving about one tick per second.
        time = new TimeCount(60000, 1000);
    }

    @Override
    protected void initEvent() {
        tvGetAuthCode.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // A countdown still running must not tick on, or hold this screen, once it is gone.
        time.cancel();
        super.onDestroy();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUI() {
        etEmail = (EditText) findViewById(R.id.etEmail);
        etAuthCode = (EditText) findViewById(R.id.etAuthCode);
        tvGetAuthCode = (TextView) findViewById(R.id.tvGetAuthCode);
        etPsw = (EditText) findViewById(R.id.etPsw);
    }

    private void submit() {
        // validate
        String etEmailString = etEmail.getText().toString().trim();
        if (TextUtils.isEmpty(etEmailString)) {
            Toast.makeText(this, R.string.t_em, Toast.LENGTH_SHORT).show();
            return;
        }

        String etAuthCodeString = etAuthCode.getText().toString().trim();
        if (TextUtils.isEmpty(etAuthCodeString)) {
            Toast.makeText(this, R.string.t_auth_code, Toast.LENGTH_SHORT).show();
            return;
        }

        String etPswString = etPsw.getText().toString().trim();
        if (TextUtils.isEmpty(etPswString)) {
            Toast.makeText(this, R.string.t_psw, Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the same 6 to 16 character password rule as login.
        if (etPswString.length() < 6 || etPswString.length() > 16) {
            Toast.makeText(this, R.string.t_psw_l, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (type) {
            case TYPE_REGIST:
                HttpRequest.request(false, new HttpRequest.OnHttpResponse() {
                    @Override
                    public void onHttpResponse(boolean isError, int code, String json) {
                        // On error nothing happens, and the form stays filled.
                        if (!isError) {
                            GsonUser user = JsonUtil.create(json, GsonUser.class);
                            // Saves the new account's token so later screens and launches can use
                            // it. This screen is not closed.
                            SaveUtils.setaccess_token(user.getData().getAccess_token());
                            PickYearAcitivity.startActivity(RegistActivity.this);
                        }
                    }
                }, HttpParmasUtil.TYPE_POST, "https://api.app-service.example/user/signup", HttpParmasUtil.POST.SIGNUP(etEmailString, etAuthCodeString, etPswString));
                break;
            case TYPE_RESET_PSW:
                HttpRequest.request(false, new HttpRequest.OnHttpResponse() {
                    @Override
                    public void onHttpResponse(boolean isError, int code, String json) {
                        if (!isError) {
                            Toast.makeText(context, R.string.t_res_done, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }, HttpParmasUtil.TYPE_POST, "https://api.app-service.example/user/resetpwd", HttpParmasUtil.POST.RESETPWD(etEmailString, etAuthCodeString, etPswString));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGetAuthCode:
                // Only the email is needed to request a code. The current type is sent with it.
                String etEmailString = etEmail.getText().toString().trim();
                if (TextUtils.isEmpty(etEmailString)) {
                    Toast.makeText(this, R.string.t_em, Toast.LENGTH_SHORT).show();
                    return;
                }
                HttpRequest.request(true, new HttpRequest.OnHttpResponse() {
                    @Override
                    public void onHttpResponse(boolean isError, int code, String json) {
                        if (!isError) {
                            TipsUtils.toast(getString(R.string.toast_auth_code_sended));
                            // The countdown starts only after the server accepts the request, so a
                            // failed request leaves the button clickable.
                            time.start();
                        }
                    }
                }, HttpParmasUtil.TYPE_GET, "https://api.app-service.example/user/captcha", HttpParmasUtil.GET.CAPTCHA(etEmailString, type));
                break;
        }
    }

    /**
     * An inner class, so it updates tvGetAuthCode on the enclosing activity directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        @SuppressLint("ResourceAsColor")
        public void onTick(long millisUntilFinished) {
            // Set on every tick, so the button stays unclickable for the whole countdown.
            tvGetAuthCode.setClickable(false);
            // Integer division gives whole seconds before rounding. For example, 59400 ms / 1000
            // gives 59, which is formatted into tv_can_repeat.
            tvGetAuthCode.setText(String.format(getString(R.string.tv_can_repeat), Math.round(millisUntilFinished / 1000L)));
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button gets its original label back and can be tapped
            // again.
            tvGetAuthCode.setText(getString(R.string.tv_get_verification_code));
            tvGetAuthCode.setClickable(true);
        }
    }
}
