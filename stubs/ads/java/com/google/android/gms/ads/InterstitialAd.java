// Stand-in for the Google Mobile Ads SDK's interstitial ad: it keeps its unit id and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Loads nothing in this stub, unlike the SDK, which fetches an interstitial ad.
     */
    public void loadAd(AdRequest request) {
    }
}
