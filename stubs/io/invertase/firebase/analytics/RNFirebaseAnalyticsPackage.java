package io.invertase.firebase.analytics;

/** Stand-in for the React Native package RNFirebaseAnalyticsPackage: it registers nothing here. */
public class RNFirebaseAnalyticsPackage extends standin.EmptyReactPackage {
}
