package com.AlexanderZaytsev.RNI18n;

/** Stand-in for the React Native package RNI18nPackage: it registers nothing here. */
public class RNI18nPackage extends standin.EmptyReactPackage {
}
