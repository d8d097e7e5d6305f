package com.meizu.mznfcpay.common.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.meizu.mznfcpay.MeizuPayApp;

/**
 * Shows a toast from any thread (jobs call it off the main thread): the toast is posted to the
 * main looper. Durations are {@link Toast#LENGTH_SHORT} unless given.
 */
public class ToastUtils {
    /**
     * Bound to the main looper when the class loads, whichever thread first uses it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(CharSequence text, int duration) {
        // Posted even from the main thread, so the toast shows once the current message is done.
        MAIN.post(() -> Toast.makeText(MeizuPayApp.getAppContext(), text, duration).show());
    }

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId, int duration) {
        // The text is resolved on the calling thread; only the showing is posted.
        show(MeizuPayApp.getAppContext().getText(resId), duration);
    }

    public static void show(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    public static void showText(CharSequence text) {
        show(text);
    }

    public static void showMessage(CharSequence text) {
        show(text);
    }

    public static void showError(CharSequence text) {
        show(text);
    }

    public static void showWithDuration(CharSequence text, int duration) {
        show(text, duration);
    }
}
