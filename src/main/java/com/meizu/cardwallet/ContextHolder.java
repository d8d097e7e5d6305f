/*
 * Keeps one static Context; getContext returns null until setContext stores one.
 */
package com.meizu.cardwallet;

import android.content.Context;

public class ContextHolder {
	private static Context context=null;
	public static void setContext(Context ctx){
		context=ctx;
	}
	public static Context getContext(){
		return context;
	}
}
