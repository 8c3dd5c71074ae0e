package com.learnium.RNDeviceInfo;

/** Stand-in for the React Native package RNDeviceInfo: it registers nothing here. */
public class RNDeviceInfo extends standin.EmptyReactPackage {
}
