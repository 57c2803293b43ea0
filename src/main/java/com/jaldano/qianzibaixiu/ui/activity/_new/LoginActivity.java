/*
 * Decides at launch whether to skip the login form by using a saved access token, and otherwise
 * runs email and password login. With a token, onCreate first looks for the last user in the local
 * database and falls back to fetching the profile from the server. Either result sets the current
 * user and moves to MainActivity. submit validates the form and posts the login. It saves the
 * returned token and sends first-time users to PickYearAcitivity. Other users have the local user
 * table cleared, their profile fetched and stored, and are moved to MainActivity. progressDialog
 * is shared between submit and its nested callbacks.
 */
package com.jaldano.qianzibaixiu.ui.activity._new;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.network.bean.GsonUser;
import com.network.bean.GsonUserMessage;
import com.jaldano.qianzibaixiu.MyApplication;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.entity.User;
import com.jaldano.qianzibaixiu.ui.activity.MainActivity;
import com.jaldano.qianzibaixiu.ui.activity.PickYearAcitivity;
import com.jaldano.qianzibaixiu.ui.activity.base.BaseActivity;
import com.jaldano.qianzibaixiu.utils.HttpParmasUtil;
import com.jaldano.qianzibaixiu.utils.HttpRequest;
import com.jaldano.qianzibaixiu.utils.JsonUtil;
import com.jaldano.qianzibaixiu.utils.SaveUtils;
import com.jaldano.qianzibaixiu.utils.UserDataBaseHelper;

import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText etEmail;
    private EditText etPsw;
    private Button btnLogin;
    private TextView tvResetPsw;
    private TextView tvRegist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-empty saved token means a session exists, so the form is skipped unless the
        // profile cannot be obtained.
        if (!SaveUtils.getaccess_token().isEmpty()) {//easy login . the save access_token is not empty .
            int user_id = SaveUtils.getlastUserId();
            User user = UserDataBaseHelper.queryByUser_id(user_id);
            // On a cache miss the profile is fetched from the server with the saved token.
            if (user == null) {
                HttpRequest.request(true, new HttpRequest.OnHttpResponse() {
                    @Override
                    public void onHttpResponse(boolean isError, int code, String json) {
                        if (isError) {
                            // If the profile fetch fails, the login form is shown instead.
                            setContentView(R.layout.activity_login);
                            setTitle(getString(R.string.t_login));
                        } else {
                            GsonUserMessage message = JsonUtil.create(json, GsonUserMessage.class);
                            User currentUser = MyApplication.networkUserConvertToLocalUser(message);
                            MyApplication.getInstance().setCurrentUser(currentUser);
                            UserDataBaseHelper.add(currentUser);
                            startToActivity(MainActivity.class);
                            MyApplication.getInstance().exit();//finish this activity
                        }
                    }
                }, HttpParmasUtil.TYPE_GET, "https://api.app-service.example/user/view", HttpParmasUtil.GET.GETUSER());
            } else {
                // On a cache hit no network call is made.
                MyApplication.getInstance().setCurrentUser(user);
                startToActivity(MainActivity.class);
                MyApplication.getInstance().exit();//finish this activity
            }
        } else {
            setContentView(R.layout.activity_login);
            setTitle(R.string.login);
        }
    }

    @Override
    protected void initEvent() {
        btnLogin.setOnClickListener(this);
        tvResetPsw.setOnClickListener(this);
        tvRegist.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUI() {
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPsw = (EditText) findViewById(R.id.etPsw);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        tvResetPsw = (TextView) findViewById(R.id.tvResetPsw);
        tvRegist = (TextView) findViewById(R.id.tvRegist);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                //submit
                submit();
                break;
            case R.id.tvResetPsw:
                RegistActivity.startActivity(this, RegistActivity.TYPE_RESET_PSW);
                break;
            case R.id.tvRegist:
                RegistActivity.startActivity(this, RegistActivity.TYPE_REGIST);
                break;
        }
    }

    private ProgressDialog progressDialog;

    private void submit() {
        // validate
        String etEmailString = etEmail.getText().toString().trim();
        if (TextUtils.isEmpty(etEmailString)) {
            Toast.makeText(this, R.string.t_em, Toast.LENGTH_SHORT).show();
            return;
        }
        String etPswString = etPsw.getText().toString().trim();
        if (TextUtils.isEmpty(etPswString)) {
            Toast.makeText(this, R.string.t_psw, Toast.LENGTH_SHORT).show();
            return;
        }
        // Passwords from 6 to 16 characters pass. For example, 5 characters is rejected and 16 is
        // accepted.
        if (etPswString.length() < 6 || etPswString.length() > 16) {
            Toast.makeText(this, R.string.t_psw_l, Toast.LENGTH_SHORT).show();
            return;
        }
        // Dismisses any earlier dialog before showing a new one, so repeated taps do not stack
        // dialogs.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(this, null, getString(R.string.www));
        // The user can dismiss the dialog while the request is still running, and the callback
        // still runs when it returns.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        HttpRequest.request(true, new HttpRequest.OnHttpResponse() {
            @Override
            public void onHttpResponse(boolean isError, int code, String json) {
                // On a login error only the dialog is closed, and the form stays as it was.
                if (isError) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else {
                    GsonUser nwuser = JsonUtil.create(json, GsonUser.class);
                    // The token is saved before branching, so both the first-time path and the
                    // profile fetch use it.
                    SaveUtils.setaccess_token(nwuser.getData().getAccess_token());
                    // is_first == 1 sends the user to profile setup. The dialog is closed here
                    // because the nested fetch, which would close it, does not run.
                    if (nwuser.getData().getIs_first() == 1) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        PickYearAcitivity.startActivity(LoginActivity.this);
                    } else {

                        // Every local user row is deleted before the fresh profile is added, so
                        // the table ends up holding just this user. If the fetch then fails, the
                        // table stays empty.
                        List<User> users = UserDataBaseHelper.queryForAll();

                        if (users != null && !users.isEmpty()) {
                            for (User user : users) {
                                UserDataBaseHelper.deleteById(user.getId());
                            }
                        }

                        HttpRequest.request(true, new HttpRequest.OnHttpResponse() {
                            @Override
                            public void onHttpResponse(boolean isError, int code, String json) {
                                // The dialog is closed first, whatever the result.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                if (!isError) {
                                    GsonUserMessage message = JsonUtil.create(json, GsonUserMessage.class);
                                    User currentUser = MyApplication.networkUserConvertToLocalUser(message);
                                    MyApplication.getInstance().setCurrentUser(currentUser);
                                    UserDataBaseHelper.add(currentUser);
                                    startToActivity(MainActivity.class);
                                    MyApplication.getInstance().exit();//finish this activity
                                }
                            }
                        }, HttpParmasUtil.TYPE_GET, "https://api.app-service.example/user/view", HttpParmasUtil.GET.GETUSER());
                    }
                }
            }
        }, HttpParmasUtil.TYPE_POST, "https://api.app-service.example/user/login", HttpParmasUtil.POST.LOGIN(etEmailString, etPswString));
    }
}
