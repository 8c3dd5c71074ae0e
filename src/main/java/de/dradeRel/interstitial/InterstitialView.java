/*
 * A React Native view that requests a DFP interstitial ad as soon as it is constructed and shows
 * it once loaded, reporting the outcome to JavaScript as device events. loadAndShowAd configures a
 * settings adapter, and its success, empty and error callbacks are routed through a
 * ProxyAdListener back to this view. An app event from the ad can set interstitialBlock, which
 * makes the next success skip showing the ad. The events emitted are INTERSTITIAL_CLIP_SUCCESS,
 * _ERROR, _EMPTY and _FINISHED.
 */
package de.dradeRel.interstitial;

import android.content.Intent;
import android.view.View;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import de.dradeRel.ListenerEvents;
import de.dradeRel.R;
import de.guj.ems.mobile.sdk.controllers.GuJEMSAdInterface;
import de.guj.ems.mobile.sdk.controllers.adserver.AdServerSettingsAdapter;
import de.guj.ems.mobile.sdk.controllers.adserver.DFPSettingsAdapter;
import de.guj.ems.mobile.sdk.util.SdkLog;
import de.guj.ems.mobile.sdk.util.SdkUtil;

import javax.annotation.Nullable;

public class InterstitialView extends View implements ProxyAdListener.AdEventListener, AppEventListener {
    private static final String TAG = "InterstitialView";
    private final ReactContext reactContext;

    /**
     * Set by an "interstitialBlocker" app event and cleared by the next onSuccess, so one blocker
     * suppresses exactly one show.
     */
    private boolean interstitialBlock = false;

    private PublisherInterstitialAd mPublisherInterstitialAd;

    public InterstitialView(ReactContext context) {
        super(context);
        reactContext = context;
        // Loading starts in the constructor, so each view instance the manager creates triggers
        // its own ad request.
        loadAndShowAd();
    }

    private void sendEvent(String eventName) {
       sendEvent(eventName, null);
    }

    /**
     * Emits through RCTDeviceEventEmitter. JavaScript receives params as the event payload, or
     * null when none is given.
     */
    private void sendEvent(String eventName, @Nullable String params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    private void loadAndShowAd() {
        SdkUtil.setContext(reactContext);
        // Reads the isTablet boolean resource to choose between the two ad units.
        boolean is_tablet = reactContext.getResources().getBoolean(R.bool.isTablet);
        String phoneAdUnitId = "/6032/toggo_woozle_and";
        String adUnitId = "/6032/toggo_woozle_tab";
        if (is_tablet == false) {
            // On a phone, the phone unit replaces the tablet unit, for both the settings adapter
            // and the ad itself.
            adUnitId = phoneAdUnitId;
        }

        // The ad unit reaches the settings adapter as an "adUnitId" extra, in the Bundle of an
        // otherwise empty Intent.
        Intent intent = new Intent();
        intent.putExtra("adUnitId", adUnitId);

        AdServerSettingsAdapter settings = new DFPSettingsAdapter();
        settings.setup(SdkUtil.getContext(), intent.getExtras());
        PublisherAdRequest.Builder requestBuilder = ((DFPSettingsAdapter) settings).getGoogleRequestBuilder(0, true);

        mPublisherInterstitialAd = new PublisherInterstitialAd(reactContext);
        mPublisherInterstitialAd.setAdUnitId(adUnitId);

        // These listeners must be set before ProxyAdListener is built. Its constructor saves the
        // adapter's current listeners as originals and installs itself, so setting them afterwards
        // would displace the proxy.
        ListenerEvents listenerEvents = new ListenerEvents();
        settings.setOnAdSuccessListener(listenerEvents);
        settings.setOnAdEmptyListener(listenerEvents);
        settings.setOnAdErrorListener(listenerEvents);

        ProxyAdListener proxy = new ProxyAdListener(settings);
        proxy.setAdEventListener(this);
        mPublisherInterstitialAd.setAdListener(proxy);

        mPublisherInterstitialAd.setAppEventListener(this);
        mPublisherInterstitialAd.loadAd(requestBuilder.build());
        mPublisherInterstitialAd.setImmersiveMode(true);
    }

    @Override
    public void onAppEvent(String name, String data) {
        // An interstitial blocker suppresses showing the next successfully loaded interstitial
        SdkLog.d(TAG, "Received app event " + name + "(" + data + ")");
        if (name.equals("interstitialBlocker")) {
            SdkLog.d(TAG, "Interstitial block received - set interstitialBlock to true");
            interstitialBlock = true;
        }
        // Every app event, blocker or not, is also passed on to the GuJEMSAdInterface singleton.
        GuJEMSAdInterface.getInstance().doAppEvent(null, null, name, data);
    }

    @Override
    public void onSuccess() {
        // Example: a blocker event followed by a success gives no show and resets the flag; a
        // second success then emits INTERSTITIAL_CLIP_SUCCESS and shows the ad.
        if (!interstitialBlock) {
            sendEvent("INTERSTITIAL_CLIP_SUCCESS");
            mPublisherInterstitialAd.show();
        } else {
            SdkLog.d(TAG, "interstitialBlock is true - dont show interstitial");
            interstitialBlock = false;
        }
    }

    @Override
    public void onError(String message) {
        sendEvent("INTERSTITIAL_CLIP_ERROR", message);
        SdkLog.i(TAG, "onAdError No target. Back to previous view.");
    }

    @Override
    public void onError(String msg, Throwable t) {
        sendEvent("INTERSTITIAL_CLIP_ERROR", msg);
        SdkLog.e(TAG, "onAdError Throwable No target. Back to previous view.", t);
    }

    @Override
    public void onEmpty() {
        sendEvent("INTERSTITIAL_CLIP_EMPTY");
        SdkLog.i(TAG, "onAdEmpty No target. Back to previous view.");
    }

    @Override
    public void onClose() {
        sendEvent("INTERSTITIAL_CLIP_FINISHED");
    }
}
