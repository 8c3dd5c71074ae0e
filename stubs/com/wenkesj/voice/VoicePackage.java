package com.wenkesj.voice;

/** Stand-in for the React Native package VoicePackage: it registers nothing here. */
public class VoicePackage extends standin.EmptyReactPackage {
}
