package com.reactnativenavigation.controllers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Stand-in for react-native-navigation's activity callbacks: created, started, resumed, paused,
 * stopped and destroyed, for every activity of the application.
 */
public abstract class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
