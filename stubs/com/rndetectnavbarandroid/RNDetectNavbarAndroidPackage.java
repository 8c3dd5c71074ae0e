package com.rndetectnavbarandroid;

/** Stand-in for the React Native package RNDetectNavbarAndroidPackage: it registers nothing here. */
public class RNDetectNavbarAndroidPackage extends standin.EmptyReactPackage {
}
