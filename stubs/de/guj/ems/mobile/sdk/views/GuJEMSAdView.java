package de.guj.ems.mobile.sdk.views;

import android.content.Context;
import android.view.View;

import de.guj.ems.mobile.sdk.controllers.adserver.DFPSettingsAdapter;
import de.guj.ems.mobile.sdk.controllers.adserver.IAdServerSettingsAdapter;

/** Stand-in for the ad SDK's ad view: a plain view with its settings. */
public class GuJEMSAdView extends View {
    private final IAdServerSettingsAdapter settings = new DFPSettingsAdapter();

    public GuJEMSAdView(Context context) {
        super(context);
    }

    public IAdServerSettingsAdapter getSettings() {
        return settings;
    }
}
