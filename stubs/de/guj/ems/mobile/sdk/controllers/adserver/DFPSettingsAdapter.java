package de.guj.ems.mobile.sdk.controllers.adserver;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

/** Stand-in for the ad SDK's settings for Google's ad server. */
public class DFPSettingsAdapter extends AdServerSettingsAdapter {

    public PublisherAdRequest.Builder getGoogleRequestBuilder(int position, boolean isIndex) {
        return new PublisherAdRequest.Builder();
    }
}
