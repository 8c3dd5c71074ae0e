package de.guj.ems.mobile.sdk.controllers;

/** Stand-in for the ad SDK's listener for a request without an ad. */
public interface IOnAdEmptyListener {
    void onAdEmpty();
}
