package com.google.android.gms.ads;

/**
 * Stand-in for the ad request and its builder (an ad service is not rebuilt).
 */
public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
