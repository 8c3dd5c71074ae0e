package com.facebook.soloader;

import android.content.Context;

/**
 * Stand-in for the native library loader: no native library exists on this host, and the served
 * versions do not initialise under Robolectric. It only remembers that it was initialised.
 */
public class SoLoader {
    private static boolean initialized;

    public static void init(Context context, boolean nativeExopackage) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
