package de.zenvotor.mobileSDK;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Callbacks of an {@link ScAdView}, called on the UI thread.
 */
public interface ScListener {
    void onPrefetchComplete(@NonNull ScAdView scAdView);

    void onStartCallback(@NonNull ScAdView scAdView);

    void onEndCallback(@NonNull ScAdView scAdView);

    /**
     * @return <code>true</code> if the listener handles the click-through itself.
     */
    boolean onClickThru(@NonNull ScAdView scAdView, @Nullable String targetUrl);

    void onCappedCallback(@NonNull ScAdView scAdView);

    void onEventCallback(@NonNull ScAdView scAdView, @NonNull ScAdInfo scAdInfo);
}
