/*
 * Static pass-throughs to android.util.Log, one per level: log writes verbose, debug writes debug,
 * logInfo writes info and warn writes warning.
 */
package com.telsalio.making.makingfame.app;

import android.util.Log;

public class AppLog {

    public static void log(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
