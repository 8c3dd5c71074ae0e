package de.dradeRel;

/** Stand-in for the React Native package RNShakeEventPackage: it registers nothing here. */
public class RNShakeEventPackage extends standin.EmptyReactPackage {
}
