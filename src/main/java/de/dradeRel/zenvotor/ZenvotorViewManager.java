/*
 * Registers ZenvotorView with React Native under RCTZenvoTorView; each new instance receives the
 * current activity and starts requesting its ad URL immediately.
 */
package de.dradeRel.zenvotor;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class ZenvotorViewManager extends SimpleViewManager<ZenvotorView> {

    public static final String REACT_CLASS = "RCTZenvoTorView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected ZenvotorView createViewInstance(ThemedReactContext reactContext) {
        // The activity constructor inflates through the activity, so a current activity must
        // exist.
        return new ZenvotorView(reactContext, reactContext.getCurrentActivity());
    }
}
