package com.jaldano.qianzibaixiu.ui.view;

import android.content.Context;
import android.widget.TextView;

/**
 * One row of a wheel; the adapters style it.
 */
public class WheelTextView extends TextView {
    public WheelTextView(Context context) {
        super(context);
    }
}
