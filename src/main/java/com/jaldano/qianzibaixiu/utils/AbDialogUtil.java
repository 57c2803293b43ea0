package com.jaldano.qianzibaixiu.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

/**
 * Shows dialogs as fragments of the calling activity, which must be a FragmentActivity.
 */
public class AbDialogUtil {

    public static void showAlertDialog(Context context, int icon, String title, String message,
                                       AbAlertDialogFragment.AbDialogOnClickListener onClickListener) {
        AbAlertDialogFragment.newInstance(title, message, onClickListener)
                .show(((FragmentActivity) context).getSupportFragmentManager(), "alert");
    }
}
