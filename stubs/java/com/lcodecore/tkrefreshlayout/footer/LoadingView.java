/*
 * Stand-in for LoadingView of the pull-to-refresh library com.lcodecore.tkrefreshlayout, which is
 * not served from Maven Central. Plain replacement: a spinning progress circle as the footer.
 */
package com.lcodecore.tkrefreshlayout.footer;

import android.content.Context;
import android.widget.ProgressBar;

public class LoadingView extends ProgressBar {
    public LoadingView(Context context) {
        super(context);
    }
}
