package com.horcrux.svg;

/** Stand-in for the React Native package SvgPackage: it registers nothing here. */
public class SvgPackage extends standin.EmptyReactPackage {
}
