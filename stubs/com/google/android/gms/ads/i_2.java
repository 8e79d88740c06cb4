package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the shrunk interstitial ad (an ad service is not rebuilt). It never loads, so
 * a.a() answers false and nothing is ever shown.
 */
public final class i_2 {
    public final State a = new State();

    public i_2(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(b_2 listener) {
    }

    public void a(d_2 request) {
    }

    public static final class State {
        public boolean a() {
            return false;
        }

        public void c() {
        }
    }
}
