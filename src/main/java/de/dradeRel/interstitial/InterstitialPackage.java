/*
 * Adds the interstitial feature to React Native as a single view manager for the interstitial
 * view, with no native modules, so JS can mount the view but has no module methods to call.
 */
package de.dradeRel.interstitial;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the interstitial view with React Native. It has no native module.
 */
public class InterstitialPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // An empty list rather than null, so the registry simply gets nothing from this package.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new InterstitialViewManager());
    }
}
