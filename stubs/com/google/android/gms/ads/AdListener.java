package com.google.android.gms.ads;

/**
 * Stand-in for the ad listener (an ad service is not rebuilt). The stand-in InterstitialAd never
 * calls it.
 */
public class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
