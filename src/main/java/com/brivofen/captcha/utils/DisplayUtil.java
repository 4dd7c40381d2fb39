/*
 * Converts between dp and px using the Context's display density.
 */
package com.brivofen.captcha.utils;

import android.content.Context;

/**
 * dp / px conversion by the screen density.
 */
public class DisplayUtil {

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel: 3 dp at density 2.625 is 7.875, so 8.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
