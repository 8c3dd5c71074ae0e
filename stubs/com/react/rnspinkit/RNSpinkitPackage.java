package com.react.rnspinkit;

/** Stand-in for the React Native package RNSpinkitPackage: it registers nothing here. */
public class RNSpinkitPackage extends standin.EmptyReactPackage {
}
