/*
 * Adds the video ad feature to React Native as one native module for the tracking opt-out, built
 * with the app's React context, and one view manager for the ad view.
 */
package de.dradeRel.zenvotor;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the video ad view and the tracking opt-out module with React Native.
 */
public class ZenvotorPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new module, which AppStartTest finds under the name
        // ZenvoTorOptOutModule.
        return Collections.<NativeModule>singletonList(new ZenvotorOptOutModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The manager is looked up by JS as RCTZenvoTorView, as ReactHost.mount does in the tests.
        return Collections.<ViewManager>singletonList(new ZenvotorViewManager());
    }
}
