package com.airbnb.android.react.lottie;

/** Stand-in for the React Native package LottiePackage: it registers nothing here. */
public class LottiePackage extends standin.EmptyReactPackage {
}
