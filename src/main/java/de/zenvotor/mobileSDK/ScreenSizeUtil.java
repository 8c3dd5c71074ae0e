/*
 * Reads the screen's width and height in pixels from the context's display metrics; the setup
 * options use them when no custom display size is set.
 */
package de.zenvotor.mobileSDK;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * The screen's size in pixels.
 */
class ScreenSizeUtil {

    static int getScreenWidth(@NonNull Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    static int getScreenHeight(@NonNull Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
