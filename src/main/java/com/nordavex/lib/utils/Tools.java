/*
 * Static helpers for the Android window and screen units.
 */
package com.nordavex.lib.utils;

import android.content.Context;
import android.view.View;
import android.view.Window;

public class Tools {
    /**
     * Immersive sticky full screen: status and navigation bars hidden, with a stable layout.
     */
    public static void hideSystemUI (Window window) {
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Scales by the display density and rounds to the nearest pixel, so 16 dp at density 1.5 gives
     * 24 px, and 3 dp gives 4.5, which rounds to 5.
     */
    public static int dp2px (Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
