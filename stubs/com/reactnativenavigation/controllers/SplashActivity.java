package com.reactnativenavigation.controllers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for react-native-navigation's splash activity: it shows the subclass's splash layout
 * as its content.
 */
public abstract class SplashActivity extends Activity {

    public abstract View createSplashLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createSplashLayout());
    }
}
