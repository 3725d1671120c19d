/*
 * Wraps one interstitial ad with a pending-show flag. load() requests an ad, show() displays it at
 * once or marks it to be displayed when it loads, and showOnExit() displays it only if it has
 * already loaded.
 */
package com.elnoria.physics.formulas;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * One interstitial ad of a screen: shown as soon as it is loaded, or when the screen is left.
 */
public class InterstitialAdManager {

    private final InterstitialAd interstitialAd;
    /**
     * Set by show() while the ad is not ready. The listener clears it before showing, so a later
     * load does not show the ad again.
     */
    private boolean showWhenLoaded = false;

    public InterstitialAdManager(Activity activity, String adUnitId) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (showWhenLoaded) {
                    showWhenLoaded = false;
                    interstitialAd.show();
                }
            }
        });
    }

    public void load() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void show() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            showWhenLoaded = true;
        }
    }

    /**
     * Sets no flag, so an ad that finishes loading after the screen is left is not shown.
     */
    public void showOnExit() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
