/*
 * Starts AppHost, then resolves the package's launcher intent to its Activity class and builds
 * that activity with Robolectric until its views exist. It then walks the decor view depth first
 * to print visible texts, and renders the same view into a bitmap sized to the display metrics
 * before saving it as a PNG. The host is stopped in the finally block, so it is released even when
 * launching, drawing or writing throws.
 */
package com.jaldano.qianzibaixiu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (mvn -Pstart test): Robolectric creates MyApplication from the manifest; this does the
 * host's part (AppHost), launches the launcher activity, prints the texts on screen and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppHost host = AppHost.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The launcher component's class name is loaded by reflection; asSubclass throws
            // ClassCastException if that class is not an Activity.
            Class<? extends Activity> launched = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume and makes it visible, so
            // the decor view holds the inflated layout.
            Activity activity = Robolectric.buildActivity(launched, launcher).setup().get();
            View screen = activity.getWindow().getDecorView();
            System.out.println("Launched " + launched.getSimpleName() + "; on screen:");
            printTexts(screen);
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // EXACTLY specs force the decor view to the full display width and height, and the
            // explicit layout gives it bounds, so draw paints the whole screen into the same-sized
            // bitmap.
            screen.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
            Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument does not change the image.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png.getAbsolutePath());
        } finally {
            host.stop();
        }
    }

    /**
     * A view that is not VISIBLE is skipped together with all its children. A TextView with text
     * prints that text, an empty one prints its hint in brackets (an empty field hinted "Name"
     * prints "[Name]"), and one with neither prints nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0 || text.getHint() != null) {
                System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
