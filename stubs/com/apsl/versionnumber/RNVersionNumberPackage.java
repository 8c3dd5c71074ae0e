package com.apsl.versionnumber;

/** Stand-in for the React Native package RNVersionNumberPackage: it registers nothing here. */
public class RNVersionNumberPackage extends standin.EmptyReactPackage {
}
