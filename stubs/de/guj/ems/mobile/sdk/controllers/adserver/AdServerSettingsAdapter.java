/*
 * Keeps each listener from a setter in a field for the matching getter; setup ignores its context
 * and extras.
 */
package de.guj.ems.mobile.sdk.controllers.adserver;

import android.content.Context;
import android.os.Bundle;

import de.guj.ems.mobile.sdk.controllers.IOnAdEmptyListener;
import de.guj.ems.mobile.sdk.controllers.IOnAdErrorListener;
import de.guj.ems.mobile.sdk.controllers.IOnAdSuccessListener;

/** Stand-in for the ad SDK's settings: they hold the listeners; the setup's extras are not needed here. */
public abstract class AdServerSettingsAdapter implements IAdServerSettingsAdapter {
    private IOnAdEmptyListener emptyListener;
    private IOnAdErrorListener errorListener;
    private IOnAdSuccessListener successListener;

    public void setup(Context context, Bundle extras) {
    }

    @Override
    public IOnAdEmptyListener getOnAdEmptyListener() {
        return emptyListener;
    }

    @Override
    public IOnAdErrorListener getOnAdErrorListener() {
        return errorListener;
    }

    @Override
    public IOnAdSuccessListener getOnAdSuccessListener() {
        return successListener;
    }

    @Override
    public void setOnAdEmptyListener(IOnAdEmptyListener listener) {
        emptyListener = listener;
    }

    @Override
    public void setOnAdErrorListener(IOnAdErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnAdSuccessListener(IOnAdSuccessListener listener) {
        successListener = listener;
    }
}
