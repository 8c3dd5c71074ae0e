package com.google.android.gms.ads.doubleclick;

/** Stand-in for Google's listener for the events that an ad sends to the app. */
public interface AppEventListener {
    void onAppEvent(String name, String data);
}
