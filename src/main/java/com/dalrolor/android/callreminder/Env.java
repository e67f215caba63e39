/*
 * Caches the default display's width, height and density in a lazily created single instance,
 * filled from the context passed to the first getInstance call. The constructor also sets the
 * static home_filter_left to 13 when the screen is 540 pixels wide at 240 dpi; otherwise it stays
 * 0. Creation runs under the class lock, so concurrent first calls build only one instance.
 */
package com.dalrolor.android.callreminder;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Contains environment information: NOTE: Synchronizing every logic entry point!
 */
public final class Env {
    private int displayWidth;
    private int displayHeight;
    private int displayDensity;

    private static Env intance = null;
    public static int home_filter_left;

    private Env( Context ctx ) {
        initEnv( ctx );
        if ( ( displayWidth == 540 ) && ( displayDensity == 240 ) ) { //solve problem for Desier and Desiere z
            home_filter_left = 13;
        }
    }

    private void initEnv( Context ctx ) {
        WindowManager wm = (WindowManager) ctx.getSystemService( Context.WINDOW_SERVICE );
        Display display = wm.getDefaultDisplay();
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        displayDensity = metrics.densityDpi;
    }

    public static Env getInstance( Context ctx ) {
        // Once the instance exists, contexts passed to later calls are ignored.
        synchronized ( Env.class ) {
            if ( intance == null ) {
                intance = new Env( ctx );
            }
        }
        return intance;
    }
}
