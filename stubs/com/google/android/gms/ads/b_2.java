package com.google.android.gms.ads;

/**
 * Stand-in for the shrunk ad listener (an ad service is not rebuilt). The stand-in ad i_2 never
 * calls it.
 */
public class b_2 {
    public void a(int error) {
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}
