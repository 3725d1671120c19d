// Stand-in for the mobile ads SDK, which no registry here serves: no ads are served here, so a
// requested ad never loads. Each request is logged under the tag "Ads".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "interstitial requested for " + adUnitId + ": none served");
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
