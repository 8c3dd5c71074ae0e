package de.guj.ems.mobile.sdk.controllers;

import com.google.android.gms.ads.AdListener;

import de.guj.ems.mobile.sdk.controllers.adserver.IAdServerSettingsAdapter;
import de.guj.ems.mobile.sdk.views.GuJEMSAdView;

/**
 * Stand-in for the ad SDK's Google ad listener: it turns Google's outcomes into the calls of the
 * settings' listeners.
 */
public class GuJEMSAdListener extends AdListener {
    /** Google's error code for a request that no ad fills. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private final IAdServerSettingsAdapter settings;

    public GuJEMSAdListener(GuJEMSAdView adView) {
        this(adView.getSettings());
    }

    public GuJEMSAdListener(IAdServerSettingsAdapter settings) {
        this.settings = settings;
    }

    @Override
    public void onAdLoaded() {
        if (settings.getOnAdSuccessListener() != null) {
            settings.getOnAdSuccessListener().onAdSuccess();
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (errorCode == ERROR_CODE_NO_FILL) {
            if (settings.getOnAdEmptyListener() != null) {
                settings.getOnAdEmptyListener().onAdEmpty();
            }
        } else if (settings.getOnAdErrorListener() != null) {
            settings.getOnAdErrorListener().onAdError("Ad request failed with error code " + errorCode);
        }
    }
}
