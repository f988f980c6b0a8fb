/*
 * Static helpers that set window flags on a given activity: full screen, keeping the display
 * awake, and colouring the status and navigation bars.
 */
package com.belvato.polyrhythm.Utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class UITools {

    public static void enterFullScreenMode(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void keepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void setStatusAndNavBarColor(Activity activity, int color) {
        // The bar colour setters exist only from Lollipop on; below it this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(color);

            activity.getWindow().setStatusBarColor(color);
        }
    }
}
