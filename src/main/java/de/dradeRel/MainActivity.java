/*
 * Shows an empty plain View as the splash layout, after registering the application context with
 * SdkUtil.
 */
package de.dradeRel;

import android.view.View;

import com.reactnativenavigation.controllers.SplashActivity;

import de.guj.ems.mobile.sdk.util.SdkUtil;

public class MainActivity extends SplashActivity {

    @Override
    public View createSplashLayout() {
        SdkUtil.setContext(getApplicationContext());
        return new View(this);
    }
}
