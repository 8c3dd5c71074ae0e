package de.guj.ems.mobile.sdk.controllers;

/** Stand-in for the ad SDK's error listener. */
public interface IOnAdErrorListener {
    void onAdError(String message);

    void onAdError(String message, Throwable t);
}
