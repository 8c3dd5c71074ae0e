package de.guj.ems.mobile.sdk.util;

import android.util.Log;

/** Stand-in for the ad SDK's logger, onto android.util.Log. */
public class SdkLog {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
