/*
 * Schedules ad requests against a playback timeline. sequenceMap maps a position in seconds to an
 * ad URL. A single-thread scheduler calls timeUpdate once per second with a position taken from
 * positionSupplier, or from its own counter when there is none. The first time a mapped position
 * is reached, a request is posted to the view's UI thread, and adActive blocks further requests.
 * The registered listener pauses ticking when an ad slot starts, then clears the flag and resumes
 * ticking when the slot completes.
 */
package de.zenvotor.mobileSDK;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ScAdSequencingController {
    private static final String TAG = ScAdSequencingController.class.getSimpleName();

    @NonNull
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    @NonNull
    private final ScAdView mobileSDKView;
    @NonNull
    private final Map<Long, String> sequenceMap;
    @Nullable
    private final ScAdVariantsSupplier variantsSupplier;
    @Nullable
    private final ScSequencePositionSupplier positionSupplier;
    @Nullable
    private ScheduledFuture future = null;
    /**
     * The fallback clock, advanced once per tick only when no positionSupplier is given. It is
     * never reset, so after a pause for an ad it continues from where it stopped.
     */
    private long seconds = 0;
    /**
     * Starts at -1 so that the first position, even 0, counts as new.
     */
    private long lastPosition = -1;
    /**
     * Set when a request is posted and cleared only by ON_AD_SLOT_COMPLETE, so at most one ad is
     * requested per slot cycle.
     */
    private boolean adActive = false;

    public ScAdSequencingController(@NonNull ScAdView mobileSDKView,
                                    @NonNull Map<Long, String> sequenceMap,
                                    @Nullable ScAdVariantsSupplier variantsSupplier,
                                    @Nullable ScSequencePositionSupplier positionSupplier) {
        this.mobileSDKView = mobileSDKView;
        this.sequenceMap = sequenceMap;
        this.variantsSupplier = variantsSupplier;
        this.positionSupplier = positionSupplier;
    }

    /**
     * Registers the listener before ticking starts, so slot events from the first ad are already
     * seen. Returns this so it can be chained after the constructor.
     */
    public ScAdSequencingController start() {
        mobileSDKView.addListener(listener);

        startInternal();

        return this;
    }

    private void startInternal() {
        // Cancels any running schedule first, so only one periodic task ever ticks.
        stopInternal();

        // The first tick runs immediately, with a delay of 0, and later ticks follow every second.
        future = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (positionSupplier != null) {
                    timeUpdate(positionSupplier.supplyPosition());
                } else {
                    timeUpdate(seconds++);
                }
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    public void stop() {
        stopInternal();

        mobileSDKView.removeListener(listener);
    }

    private void stopInternal() {
        if (future != null) {
            future.cancel(true);
            future = null;
        }
    }

    /**
     * Acts only when the position changes. For example, with a map of {5: url}, the positions 4,
     * 5, 5, 6 trigger one request at the first 5, and the repeated 5 is ignored.
     */
    public void timeUpdate(final long position) {
        if (position != lastPosition) {
            final String adUrl = sequenceMap.get(position);
            if (adUrl != null) {
                // An empty URL returns before lastPosition is updated, so that position stays a
                // no-op on every tick.
                if (adUrl.isEmpty()) {
                    return;
                }
                if (!adActive) {
                    adActive = true;
                    mobileSDKView.post(new Runnable() {
                        @Override
                        public void run() {
                            // A variant for this second makes the view receive the variant request
                            // string instead of the plain URL.
                            if (variantsSupplier != null) {
                                ScAdVariants variantForSecond = variantsSupplier.getVariantForSecond(position);
                                if (variantForSecond != null) {
                                    mobileSDKView.setAdURL(variantForSecond.createRequestForUrl(adUrl, mobileSDKView.getContext()));
                                    return;
                                }
                            }
                            mobileSDKView.setAdURL(adUrl);
                        }
                    });
                } else {
                    // The URL is dropped rather than queued. Because lastPosition still advances
                    // below, this position is not retried.
                    Log.w(TAG, "Ad will not be loaded because previous one is still active. (position="+position+", url="+adUrl+")");
                }
            }
            lastPosition = position;
        }
    }

    /**
     * Apart from onEventCallback, each callback does nothing, and onClickThru returns false.
     */
    @NonNull
    final ScListener listener = new ScListener() {
        @Override
        public void onPrefetchComplete(@NonNull ScAdView scAdView) {

        }

        @Override
        public void onStartCallback(@NonNull ScAdView scAdView) {

        }

        @Override
        public void onEndCallback(@NonNull ScAdView scAdView) {

        }

        @Override
        public boolean onClickThru(@NonNull ScAdView scAdView, @Nullable String targetUrl) {
            return false;
        }

        @Override
        public void onCappedCallback(@NonNull ScAdView scAdView) {

        }

        @Override
        public void onEventCallback(@NonNull ScAdView scAdView, @NonNull ScAdInfo scAdInfo) {
            // Stopping here freezes both the supplied-position polling and the self-counted
            // seconds for the length of the slot.
            if (scAdInfo.getType() == ScAdInfo.Type.ON_AD_SLOT_STARTED) {
                stopInternal();
            } else if(scAdInfo.getType() == ScAdInfo.Type.ON_AD_SLOT_COMPLETE) {
                adActive = false;
                // Restarting ticks immediately, so the next mapped position can fire as soon as it
                // is reached.
                startInternal();
            }
        }
    };
}
