/*
 * Reads the pixel width of the default display through the window service. It is a static helper
 * that keeps no state.
 */
package com.dalrolor.android.callreminder.model;

import android.content.Context;
import android.view.WindowManager;

/**
 * Screen facts for the earlier version's views.
 */
public class CRManager {

    /**
     * @return the width of the default display, in pixels.
     */
    public static int getScreenWidth(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        // The width comes from the default display, whichever window the context belongs to.
        return wm.getDefaultDisplay().getWidth();
    }
}
