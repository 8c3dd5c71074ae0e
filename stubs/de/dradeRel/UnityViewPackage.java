package de.dradeRel;

/** Stand-in for the React Native package UnityViewPackage: it registers nothing here. */
public class UnityViewPackage extends standin.EmptyReactPackage {
}
