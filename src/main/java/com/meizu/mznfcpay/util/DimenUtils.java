/*
 * Converts dp to pixels and reads dimension resources using the application's own resources.
 */
package com.meizu.mznfcpay.util;

import com.meizu.mznfcpay.MeizuPayApp;

public class DimenUtils {
     /**
      * Returns dp × density + 0.5, e.g. 10.3dp at density 3.0 gives 31.4, which an int cast turns
      * into 31.
      */
     public static float dpToPx(float dp) {
        float density = MeizuPayApp.getInstance().getResources().getDisplayMetrics().density;
        return dp * density + 0.5f;
    }
    public static int getDimenPixelSize(int id)
    {
        return MeizuPayApp.getInstance().getResources().getDimensionPixelSize(id);
    }

 }
