package de.guj.ems.mobile.sdk.util;

import android.content.Context;

/** Stand-in for the ad SDK's holder of the context it works with. */
public class SdkUtil {
    private static Context context;

    public static void setContext(Context context) {
        SdkUtil.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
