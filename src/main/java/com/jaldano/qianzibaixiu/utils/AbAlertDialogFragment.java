/*
 * Builds a two-button alert from fields set directly by newInstance, not from an arguments Bundle,
 * and sends each button press to the matching listener method. onCreateDialog reads these fields
 * when the dialog is created.
 */
package com.jaldano.qianzibaixiu.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jaldano.qianzibaixiu.R;

/**
 * Alert with a title, a message, and ok and cancel buttons that tell the listener which was pressed.
 */
public class AbAlertDialogFragment extends DialogFragment {
    private String title;
    private String message;
    /**
     * Both button handlers call this without a null check, so newInstance needs a non-null
     * listener.
     */
    private AbDialogOnClickListener onClickListener;

    public static AbAlertDialogFragment newInstance(String title, String message,
                                                    AbDialogOnClickListener onClickListener) {
        AbAlertDialogFragment fragment = new AbAlertDialogFragment();
        fragment.title = title;
        fragment.message = message;
        fragment.onClickListener = onClickListener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity() is the host activity, so this runs only while the fragment is attached.
        return new AlertDialog.Builder(getActivity()).setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog closes itself after either button, so the listener does not
                        // dismiss it.
                        onClickListener.onPositiveClick();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onClickListener.onNegativeClick();
                    }
                }).create();
    }

    public interface AbDialogOnClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
