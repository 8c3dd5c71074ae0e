package com.entria.views;

/** Stand-in for the React Native package RNViewOverflowPackage: it registers nothing here. */
public class RNViewOverflowPackage extends standin.EmptyReactPackage {
}
