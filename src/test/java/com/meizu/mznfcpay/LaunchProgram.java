/*
 * Runs the app's launcher activity the way a tap on the icon would. It follows the chain of
 * started activities for at most five hops and keeps the last activity that did not finish. It
 * then prints the non-empty texts of visible TextViews under that activity's decor view. Only when
 * the system property robolectric.graphicsMode is NATIVE does it draw the decor view into a bitmap
 * saved as target/start.png. If every activity in the chain finished, it prints that no screen
 * stayed open and stops.
 */
package com.meizu.mznfcpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): launches the manifest's launcher under Robolectric as a tap on the icon
 * would, follows the activities it starts, prints the texts that the screen shows and, where
 * Robolectric's native graphics load, writes a screenshot to target/start.png. Not part of the
 * test run; the README's start command runs it on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchProgram {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        // The hop limit ends the loop when activities keep starting one another.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("start: " + type.getName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Idling the main looper runs posted work, so activities started from that work are
            // recorded before they are read below.
            shadowOf(Looper.getMainLooper()).idle();
            if (!activity.isFinishing()) {
                shown = activity;
            }
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                // Starts made through the application context are recorded on the application
                // rather than on the activity, so the application is checked as a fallback.
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        if (shown == null) {
            System.out.println("start: no screen stayed open");
            return;
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("screen: " + shown.getClass().getName());
        printTexts(root);
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            // Math.max(1, ...) keeps createBitmap from failing on a view that was never laid out
            // and has zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all of its children, so only text
        // that could appear on screen is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
