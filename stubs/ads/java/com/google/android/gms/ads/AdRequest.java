// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad request that
// carries nothing, so the app's screens can build one and hand it to their ad views.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
