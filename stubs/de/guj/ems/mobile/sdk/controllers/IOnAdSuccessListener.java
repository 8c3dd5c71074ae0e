package de.guj.ems.mobile.sdk.controllers;

/** Stand-in for the ad SDK's success listener. */
public interface IOnAdSuccessListener {
    void onAdSuccess();
}
