package com.google.android.gms.ads;

/**
 * Stand-in for the shrunk ad request and its builder a_2 (an ad service is not rebuilt).
 */
public final class d_2 {
    public static final class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
