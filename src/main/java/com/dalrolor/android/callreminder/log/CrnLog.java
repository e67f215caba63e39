/*
 * Static logging layer over android.util.Log with one shared threshold. Each level has one
 * overload that takes a Throwable and one that passes null. A message is written only when the
 * threshold's ordinal is at or below the ordinal of that method's level.
 */
package com.dalrolor.android.callreminder.log;

import android.util.Log;

/**
 * Logging class
 * 
 */
public class CrnLog {

    public enum LOG_LEVEL {
        TRACE,DEBUG,INFO,WARN,ERROR;
    }

    /** everything below this level will not be output */
    public static LOG_LEVEL level = LOG_LEVEL.ERROR;


    public static void trace(String tag, String msg, Throwable tr) {
        if (level.ordinal() <= LOG_LEVEL.TRACE.ordinal()) {
            // A null throwable selects the Log call that has no stack trace.
            if (tr == null) {
                Log.v(tag, msg);
            } else {
                Log.v(tag, msg, tr);
            }
        }
    }

    public static void trace(String tag, String msg) {
        trace(tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (level.ordinal() <= LOG_LEVEL.DEBUG.ordinal()) {
            if (tr == null) {
                Log.d(tag, msg);
            } else {
                Log.d(tag, msg, tr);
            }
        }
    }

    public static void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable tr) {
        if (level.ordinal() <= LOG_LEVEL.INFO.ordinal()) {
            if (tr == null) {
                Log.i(tag, msg);
            } else {
                Log.i(tag, msg, tr);
            }
        }
    }

    public static void info(String tag, String msg) {
        info(tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (level.ordinal() <= LOG_LEVEL.WARN.ordinal()) {
            if (tr == null) {
                Log.w(tag, msg);
            } else {
                Log.w(tag, msg, tr);
            }
        }
    }

    public static void warn(String tag, String msg) {
        warn(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (level.ordinal() <= LOG_LEVEL.ERROR.ordinal()) {
            if (tr == null) {
                Log.e(tag, msg);
            } else {
                Log.e(tag, msg, tr);
            }
        }
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }
}
