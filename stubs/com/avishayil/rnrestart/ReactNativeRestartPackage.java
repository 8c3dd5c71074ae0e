package com.avishayil.rnrestart;

/** Stand-in for the React Native package ReactNativeRestartPackage: it registers nothing here. */
public class ReactNativeRestartPackage extends standin.EmptyReactPackage {
}
