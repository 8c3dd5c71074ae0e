package com.google.android.gms.ads;

/** Stand-in for Google's ad listener: the outcomes of an ad. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
