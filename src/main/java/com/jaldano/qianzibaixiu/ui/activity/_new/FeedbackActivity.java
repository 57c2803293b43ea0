/*
 * Collects a contact and a feedback message and posts them to the server. The commit button in the
 * title bar checks that both fields are filled and then calls commit. commit sends a POST and
 * shows a toast either way. It closes the screen only on success, so after an error the typed text
 * stays and the user can try again.
 */
package com.jaldano.qianzibaixiu.ui.activity._new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.ui.activity.base.BaseActivity;
import com.jaldano.qianzibaixiu.utils.HttpParmasUtil;
import com.jaldano.qianzibaixiu.utils.HttpRequest;

public class FeedbackActivity extends BaseActivity {

    private EditText etFBContact;
    private EditText etFBContent;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle(getString(R.string.fb));
        setLeftViewWillBack();
        // Adds a commit action to the title bar. The -1 argument is passed through unchanged.
        getRightView(getString(R.string.commit), -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are not trimmed, so a field with only spaces passes the emptiness
                // check.
                String mContact = etFBContact.getText().toString();
                String mContent = etFBContent.getText().toString();
                if (TextUtils.isEmpty(mContact) || TextUtils.isEmpty(mContent)) {
                    Toast.makeText(context, R.string.input_err, Toast.LENGTH_SHORT).show();
                } else {
                    commit(mContact, mContent);
                }
            }
        });
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUI() {
        etFBContact = (EditText) findViewById(R.id.etFBContact);
        etFBContent = (EditText) findViewById(R.id.etFBContent);
    }

    private void commit(String contact, String content) {
        HttpRequest.request(true, new HttpRequest.OnHttpResponse() {
            @Override
            public void onHttpResponse(boolean isError, int code, String json) {
                if (isError) {
                    Toast.makeText(context, R.string.err_fb, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.suc_fb, Toast.LENGTH_SHORT).show();
                    // The screen closes only after a successful post.
                    finish();
                }
            }
        }, HttpParmasUtil.TYPE_POST, "https://api.app-service.example/support/feedback",HttpParmasUtil.POST.FEEDBACk(contact, content));
    }
}
