package com.reactnativenavigation;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.reactnativenavigation.controllers.ActivityCallbacks;

import java.util.List;

/**
 * Stand-in for react-native-navigation's application, the host framework that would start the JS
 * bundle. No JS engine runs here: the subclass only supplies the bundle's settings, and the
 * activity callbacks run for every activity of the application.
 */
public abstract class NavigationApplication extends Application {

    public abstract boolean isDebug();

    public abstract List<ReactPackage> createAdditionalReactPackages();

    public abstract String getJSMainModuleName();

    public void setActivityCallbacks(ActivityCallbacks callbacks) {
        registerActivityLifecycleCallbacks(callbacks);
    }
}
