/*
 * Stand-in for ProgressLayout of the pull-to-refresh library com.lcodecore.tkrefreshlayout, which
 * is not served from Maven Central. Plain replacement: a spinning progress circle as the header.
 */
package com.lcodecore.tkrefreshlayout.header.progresslayout;

import android.content.Context;
import android.widget.ProgressBar;

public class ProgressLayout extends ProgressBar {
    public ProgressLayout(Context context) {
        super(context);
    }
}
