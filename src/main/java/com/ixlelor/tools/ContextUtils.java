package com.ixlelor.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import androidx.annotation.Nullable;

public class ContextUtils {
	
	/**
	 * Null and finishing or destroyed activities are invalid. Any non-Activity context counts as
	 * valid. isDestroyed needs API 17, hence the version check.
	 */
	public static boolean isContextInvalid(@Nullable Context context) {
		boolean invalid = true;
		if (context != null) {
			invalid = false;
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				boolean isInvalid = activity.isFinishing();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
					isInvalid |= activity.isDestroyed();
				}
				invalid = isInvalid;
			}
		}
		
		return invalid;
	}
	
	public static boolean isOnMainThread() {
		// On a thread without a looper, myLooper() is null, so this returns false.
		return Looper.getMainLooper() == Looper.myLooper();
	}

	/**
	 * The context themed with the app's own theme, for a view inflated from a context that may
	 * carry another one (a card face drawn on the home page and on its own screen alike). The
	 * flags: use the app theme at all, and build on the application context rather than the caller's.
	 */
	public static Context wrapContext(Context context, boolean appTheme, boolean followApplication) {
		// A theme of 0 means no application theme is set, so the base context is returned
		// unwrapped.
		int theme = appTheme ? context.getApplicationInfo().theme : 0;
		Context base = followApplication && context.getApplicationContext() != null
				? context.getApplicationContext() : context;
		return theme != 0 ? new android.view.ContextThemeWrapper(base, theme) : base;
	}
}
