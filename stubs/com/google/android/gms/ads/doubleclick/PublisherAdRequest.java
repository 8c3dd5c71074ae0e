package com.google.android.gms.ads.doubleclick;

/** Stand-in for Google's ad request. */
public class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static class Builder {
        public PublisherAdRequest build() {
            // An empty request; Google's builder can also add targeting first.
            return new PublisherAdRequest();
        }
    }
}
