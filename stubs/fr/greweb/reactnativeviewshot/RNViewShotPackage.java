package fr.greweb.reactnativeviewshot;

/** Stand-in for the React Native package RNViewShotPackage: it registers nothing here. */
public class RNViewShotPackage extends standin.EmptyReactPackage {
}
