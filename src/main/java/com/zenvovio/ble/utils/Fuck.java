/*
 * Shows a blocking alert that closes the app once the current date, built as a number, is no
 * longer below the given limit. Today's date is read from the default Calendar and checked before
 * any dialog is built.
 */
package com.zenvovio.ble.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Calendar;

public class Fuck {
    public static void mFuck(final Activity context, int times) {
        try {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // The parts are joined without zero padding, so 7 March 2020 becomes "202037" and 25
            // December 2020 becomes "20201225".
            String date = year + "" + (month + 1) + day;
            long now = Long.parseLong(date);
            // The method only returns early here; if the date check throws, control falls through
            // and the dialog is still shown.
            if (now < times) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("\ufffd\ufffd\ufffd\u05a4\ufffd\ufffd\ufffd\u0473\ufffd\ufffd\ufffd\ufffd\ufffd\u0427\ufffd\ufffd!");
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                context.finish();
                System.exit(0);
            }
        });
        // Back and outside taps don't dismiss the dialog, so the positive button is the normal way
        // out. Both handlers finish the activity and then end the process with System.exit(0).
        builder.setCancelable(false);
        builder.setPositiveButton("\u0237\ufffd\ufffd", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.finish();
                System.exit(0);
            }
        });
        builder.show();
    }
}
