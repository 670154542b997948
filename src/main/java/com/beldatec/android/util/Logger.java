/*
 * Writes through android.util.Log.println at a given priority. Every name maps onto write: d,
 * debug, log and print log at DEBUG, while e and error log at ERROR.
 */
package com.beldatec.android.util;

import android.util.Log;

/**
 * 日志：one (tag, message) logger over android.util.Log, under the names the callers use.
 */
public class Logger {

    private static void write(int priority, String tag, String msg) {
        // Log refuses a null message
        Log.println(priority, tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void print(String tag, String msg) {
        d(tag, msg);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
