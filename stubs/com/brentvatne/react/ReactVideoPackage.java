package com.brentvatne.react;

/** Stand-in for the React Native package ReactVideoPackage: it registers nothing here. */
public class ReactVideoPackage extends standin.EmptyReactPackage {
}
