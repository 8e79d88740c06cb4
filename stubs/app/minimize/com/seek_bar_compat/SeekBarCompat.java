package app.minimize.com.seek_bar_compat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stand-in for SeekBarCompat, which no registry here serves: a plain SeekBar that layouts inflate.
 */
public class SeekBarCompat extends SeekBar {
    public SeekBarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
