/*
 * Shows a modal progress dialog with a text message that neither the back key nor a tap outside
 * can close, so the caller must dismiss it. The constructor message is applied when the view is
 * built in onCreate, and update changes it afterwards.
 */
package com.jaldano.qianzibaixiu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.jaldano.qianzibaixiu.R;

public class LoadingDialog extends Dialog {
    private String message;
    private TextView progressMessage;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.dialog);
        this.message = message;
    }

    /**
     * Before the dialog's first onCreate the text view does not exist yet, so this call does
     * nothing and the constructor message is still the one shown.
     */
    public void update(String message) {
        if (progressMessage != null) {
            progressMessage.setText(message);
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);//点击返回键不消失
        setCanceledOnTouchOutside(false);//点击外部不消失
        progressMessage = (TextView) findViewById(R.id.progressMessage);
        if (message != null) {
            progressMessage.setText(message);
        }
    }
}
