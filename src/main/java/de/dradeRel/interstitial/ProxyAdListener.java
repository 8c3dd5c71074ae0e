/*
 * Sits between an ad settings adapter and its callbacks. When constructed, it saves the adapter's
 * existing empty, error and success listeners and installs itself in their place. Each outcome
 * then goes first to the saved listener, if there is one, and then to an optional AdEventListener.
 * A close is passed on after the base class handles it.
 */
package de.dradeRel.interstitial;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.guj.ems.mobile.sdk.controllers.GuJEMSAdListener;
import de.guj.ems.mobile.sdk.controllers.IOnAdEmptyListener;
import de.guj.ems.mobile.sdk.controllers.IOnAdErrorListener;
import de.guj.ems.mobile.sdk.controllers.IOnAdSuccessListener;
import de.guj.ems.mobile.sdk.controllers.adserver.IAdServerSettingsAdapter;
import de.guj.ems.mobile.sdk.views.GuJEMSAdView;

// Own GuJEMSAdListener extension

public class ProxyAdListener extends GuJEMSAdListener implements IOnAdEmptyListener, IOnAdErrorListener, IOnAdSuccessListener {
    /**
     * Callback contract for the owner of the ad, which is InterstitialView here; each method
     * matches one adapter outcome or the ad closing.
     */
    interface AdEventListener {
        void onSuccess();
        void onError(String message);
        void onError(String msg, Throwable t);
        void onEmpty();
        void onClose();
    }

    @Nullable
    private AdEventListener listener;
    @Nullable
    private IOnAdEmptyListener originalEmptyListener;
    @Nullable
    private IOnAdErrorListener originalErrorListener;
    @Nullable
    private IOnAdSuccessListener originalSuccessListener;

    public ProxyAdListener(@NonNull GuJEMSAdView adView) {
        super(adView);
        initListeners(adView.getSettings());
    }

    public ProxyAdListener(@NonNull IAdServerSettingsAdapter settings) {
        super(settings);
        initListeners(settings);
    }

    /**
     * The listeners are read before they are replaced; reversing these two steps would save this
     * proxy as its own original.
     */
    private void initListeners(@NonNull IAdServerSettingsAdapter settings) {
        originalEmptyListener = settings.getOnAdEmptyListener();
        originalErrorListener = settings.getOnAdErrorListener();
        originalSuccessListener = settings.getOnAdSuccessListener();

        settings.setOnAdEmptyListener(this);
        settings.setOnAdErrorListener(this);
        settings.setOnAdSuccessListener(this);
    }

    /**
     * Can be set or changed after construction. With null, forwarding to the owner stops, but the
     * saved listeners still get each callback.
     */
    public void setAdEventListener(@Nullable AdEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdClosed() {
        // The base class handles the close first, and only then is the owner told.
        super.onAdClosed();
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public void onAdSuccess() {
        // The saved listener runs first and the owner second, so in InterstitialView the logging
        // ListenerEvents runs before the ad is shown.
        if (originalSuccessListener != null) {
            originalSuccessListener.onAdSuccess();
        }
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void onAdError(String msg) {
        if (originalErrorListener != null) {
            originalErrorListener.onAdError(msg);
        }
        if (listener != null) {
            listener.onError(msg);
        }
    }

    @Override
    public void onAdError(String msg, Throwable t) {
        if (originalErrorListener != null) {
            originalErrorListener.onAdError(msg, t);
        }
        if (listener != null) {
            listener.onError(msg, t);
        }
    }

    @Override
    public void onAdEmpty() {
        if (originalEmptyListener != null) {
            originalEmptyListener.onAdEmpty();
        }
        if (listener != null) {
            listener.onEmpty();
        }
    }
}
