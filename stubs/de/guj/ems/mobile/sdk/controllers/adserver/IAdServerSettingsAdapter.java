package de.guj.ems.mobile.sdk.controllers.adserver;

import de.guj.ems.mobile.sdk.controllers.IOnAdEmptyListener;
import de.guj.ems.mobile.sdk.controllers.IOnAdErrorListener;
import de.guj.ems.mobile.sdk.controllers.IOnAdSuccessListener;

/** Stand-in for the ad SDK's settings: they hold the listeners of an ad request. */
public interface IAdServerSettingsAdapter {
    IOnAdEmptyListener getOnAdEmptyListener();

    IOnAdErrorListener getOnAdErrorListener();

    IOnAdSuccessListener getOnAdSuccessListener();

    void setOnAdEmptyListener(IOnAdEmptyListener listener);

    void setOnAdErrorListener(IOnAdErrorListener listener);

    void setOnAdSuccessListener(IOnAdSuccessListener listener);
}
