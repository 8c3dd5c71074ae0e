package de.guj.ems.mobile.sdk.controllers;

import de.guj.ems.mobile.sdk.util.SdkLog;
import de.guj.ems.mobile.sdk.views.GuJEMSAdView;

/** Stand-in for the ad SDK's entry point for app events: it logs each event it receives. */
public class GuJEMSAdInterface {
    private static final GuJEMSAdInterface INSTANCE = new GuJEMSAdInterface();

    public static GuJEMSAdInterface getInstance() {
        return INSTANCE;
    }

    public void doAppEvent(GuJEMSAdView adView, Object adListener, String name, String data) {
        SdkLog.d("GuJEMSAdInterface", "App event " + name + "(" + data + ")");
    }
}
