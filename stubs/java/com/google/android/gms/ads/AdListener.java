// Stand-in for the mobile ads SDK, which no registry here serves.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }
}
