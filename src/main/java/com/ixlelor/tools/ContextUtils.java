package com.ixlelor.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import androidx.annotation.Nullable;

public class ContextUtils {
	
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
		return Looper.getMainLooper() == Looper.myLooper();
	}
}
