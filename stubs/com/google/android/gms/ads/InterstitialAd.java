package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the interstitial ad (an ad service is not rebuilt). It never loads, so isLoaded()
 * answers false and nothing is ever shown.
 */
public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
