package com.oblador.vectoricons;

/** Stand-in for the React Native package VectorIconsPackage: it registers nothing here. */
public class VectorIconsPackage extends standin.EmptyReactPackage {
}
