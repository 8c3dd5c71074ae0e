package com.BV.LinearGradient;

/** Stand-in for the React Native package LinearGradientPackage: it registers nothing here. */
public class LinearGradientPackage extends standin.EmptyReactPackage {
}
