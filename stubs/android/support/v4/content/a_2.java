package android.support.v4.content;

import android.content.Context;

import com.valteren.pixlerblureffect.R;

/**
 * Stand-in for the shrunk support-library colour look-up (not served by any registry):
 * c(Context) gives the button text colour.
 */
public final class a_2 {
    public static int c(Context context) {
        return context.getResources().getColor(R.color.btncolor);
    }
}
