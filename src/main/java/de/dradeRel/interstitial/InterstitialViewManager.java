/*
 * Registers InterstitialView with React Native under the name "RCTInterstitialView". Each view
 * instance the framework creates immediately starts loading its own interstitial ad.
 */
package de.dradeRel.interstitial;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class InterstitialViewManager extends SimpleViewManager<InterstitialView> {
    public static final String REACT_CLASS = "RCTInterstitialView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected InterstitialView createViewInstance(ThemedReactContext reactContext) {
        return new InterstitialView(reactContext);
    }
}
