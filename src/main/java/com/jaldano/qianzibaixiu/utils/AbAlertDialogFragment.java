package com.jaldano.qianzibaixiu.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jaldano.qianzibaixiu.R;

/**
 * Alert with a title, a message, an icon unless it is 0, and ok and cancel buttons that tell the
 * listener which was pressed.
 */
public class AbAlertDialogFragment extends DialogFragment {
    private int icon;
    private String title;
    private String message;
    private AbDialogOnClickListener onClickListener;

    public static AbAlertDialogFragment newInstance(int icon, String title, String message,
                                                    AbDialogOnClickListener onClickListener) {
        AbAlertDialogFragment fragment = new AbAlertDialogFragment();
        fragment.icon = icon;
        fragment.title = title;
        fragment.message = message;
        fragment.onClickListener = onClickListener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onClickListener.onPositiveClick();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onClickListener.onNegativeClick();
                    }
                });
        if (icon != 0) {
            builder.setIcon(icon);
        }
        return builder.create();
    }

    public interface AbDialogOnClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
