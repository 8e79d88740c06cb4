package bd;

/**
 * Stand-in for the shrunk options of the image loader ah.c_2 (not served by any registry).
 * The options carry nothing: each call hands them back.
 */
public final class f_2 {
    public f_2 e() {
        return this;
    }

    public f_2 c() {
        return this;
    }
}
