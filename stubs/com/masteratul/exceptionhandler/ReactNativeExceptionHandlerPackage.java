package com.masteratul.exceptionhandler;

/** Stand-in for the React Native package ReactNativeExceptionHandlerPackage: it registers nothing here. */
public class ReactNativeExceptionHandlerPackage extends standin.EmptyReactPackage {
}
