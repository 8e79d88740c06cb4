package ah;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the shrunk image loader that the adapters call (not served by any registry).
 * A request takes a model, a drawable resource id, and puts that image into an ImageView at once.
 */
public final class c_2 {
    private Object model;

    public static c_2 a(Activity activity) {
        return new c_2();
    }

    public static c_2 b(Context context) {
        return new c_2();
    }

    public c_2 d() {
        return this;
    }

    public c_2 a(Object model) {
        this.model = model;
        return this;
    }

    public c_2 a(bd.f_2 options) {
        return this;
    }

    public void a(ImageView view) {
        view.setImageResource((Integer) model);
    }
}
