package io.invertase.firebase;

/** Stand-in for the React Native package RNFirebasePackage: it registers nothing here. */
public class RNFirebasePackage extends standin.EmptyReactPackage {
}
