/*
 * Wraps a message and up to two buttons from the dialog_tips layout in an AlertDialog. The
 * constructor inflates and fills the view at once, but the AlertDialog is only built by the first
 * show(left, right) call, which sets the inflated view as its content. Later calls re-show the
 * same dialog and replace the button listeners. dismiss, cancel, isShowing and show() all
 * dereference the dialog, so they need show(left, right) to have built it first.
 */
package com.zenvovio.ble.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldano.qianzibaixiu.R;

/**
 * 需要设置的选项
 * title
 * leftButton.text
 * rightButton.text
 */

public class TipDialog {
    private Context context;
    private String message;
    private String buttonLeftText;
    private String buttonRightText;
    private View view;

    private AlertDialog dialog;
    private TextView title;
    private Button leftButton;
    public Button rightButton;

    public TipDialog(Context context, String message, String buttonLeftText, String buttonRightText) {
        this.context = context;
        this.message = message;
        this.buttonLeftText = buttonLeftText;
        this.buttonRightText = buttonRightText;

        init();
    }

    private void init() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_tips, null);
        title = (TextView) view.findViewById(R.id.dialog_title);
        leftButton = (Button) view.findViewById(R.id.dialog_cancel);
        rightButton = (Button) view.findViewById(R.id.dialog_sure);

        // The message text goes into the title view.
        title.setText(message);
        leftButton.setText(buttonLeftText);
        rightButton.setText(buttonRightText);

        //第一个
        if (buttonLeftText == null) {
//            单独对待一个添加取消的样式，需要同时消失
            leftButton.setVisibility(View.GONE);
            ((LinearLayout) leftButton.getParent()).getChildAt(1).setVisibility(View.GONE);
        }
        //第二个
        if (buttonRightText == null) {
            rightButton.setVisibility(View.GONE);
//            需要同时消失
            ((LinearLayout) rightButton.getParent()).getChildAt(1).setVisibility(View.GONE);
        }
    }

    public TipDialog show(final View.OnClickListener left, final View.OnClickListener right) {
        try {
            // An existing but hidden dialog is shown again; a new one is built only when none
            // exists yet.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
            if ((context != null) && (dialog == null)) {
                try {
                    // The style resource is applied and the dialog is shown before the inflated
                    // view replaces its content. If building fails, dialog stays null.
                    dialog = new AlertDialog.Builder(context, R.style.dialog).show();
                    dialog.setContentView(view);
                } catch (Exception e) {
                    // 创建失败时静默忽略
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Listeners are set on every call, so the most recent show(left, right) decides what each
        // button does.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog is closed before the caller's listener runs, and a null listener just
                // closes it.
                dismiss();
                cancel();
                if (left != null) {
                    left.onClick(arg0);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
                cancel();
                if (right != null) {
                    right.onClick(arg0);
                }
            }
        });
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void cancel() {
        dialog.cancel();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }
}
