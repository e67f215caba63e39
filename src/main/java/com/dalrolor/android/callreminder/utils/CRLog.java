/*
 * Static logger with the short names v, d, i, w and e. Each forwards the tag and message unchanged
 * to CrnLog at trace, debug, info, warn and error level respectively.
 */
package com.dalrolor.android.callreminder.utils;

import com.dalrolor.android.callreminder.log.CrnLog;

/**
 * The earlier version's logger: hands each call on to {@link CrnLog}.
 */
public class CRLog {

    public static void v(String tag, String msg) {
        CrnLog.trace(tag, msg);
    }

    public static void d(String tag, String msg) {
        CrnLog.debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        CrnLog.info(tag, msg);
    }

    public static void w(String tag, String msg) {
        CrnLog.warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        CrnLog.error(tag, msg);
    }
}
