/*
 * Reads screen measures in pixels for a Context. Density and app-area size come from the display
 * metrics, the full display size and the app-area height from the WindowManager's default display,
 * and bar heights from the platform's dimension resources.
 */
package com.brirodor.Engine.Tool;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Screen metrics in pixels; divide by getDensity for dp.
 */
public class DisplayUtils {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The whole display, system bars included.
     */
    public static Point getRealScreenSize(Context context) {
        Point size = new Point();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealSize counts the system bars, unlike the getSize call used for the app area below.
        manager.getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getBottomNavHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    /**
     * The part of the display below the app's area: the navigation bar when it is shown, else 0.
     */
    public static int getVisibleBottomNavHeight(Context context) {
        Point size = new Point();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getSize(size);
        // Real height minus app-area height, e.g. 2400 - 2232 = 168; the max keeps the result from
        // going below 0.
        return Math.max(0, getRealScreenSize(context).y - size.y);
    }

    public static boolean hasNotch(Activity activity) {
        // Display cutouts are only exposed from Android P on, so older devices always report no
        // notch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        // This is null until the decor view is attached to a window, and that case counts as no
        // notch.
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, which gives a height of
        // 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
