package com.zmxv.RNSound;

/** Stand-in for the React Native package RNSoundPackage: it registers nothing here. */
public class RNSoundPackage extends standin.EmptyReactPackage {
}
