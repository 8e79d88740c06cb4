/*
 * Backs a RecyclerView of colour swatches, one per string in colors, each parsed with
 * Color.parseColor and painted as the swatch's background. Tapping a swatch sends its index to the
 * OnColorClickListener given to the constructor, so the caller maps that index back to its own
 * colour array.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valteren.pixlerblureffect.R;

public final class ColorPickerAdapter extends RecyclerView.Adapter {
    String[] colors;
    Context context;
    OnColorClickListener listener;

    /**
     * Receives the index into colors of the tapped swatch.
     */
    public interface OnColorClickListener {
        void onColorSelected(int i);
    }

    public final class ColorViewHolder extends RecyclerView.ViewHolder {
        ImageView swatch;

        public ColorViewHolder(View view) {
            super(view);
            this.swatch = (ImageView) view.findViewById(R.id.iv_textcolortitem);
        }
    }

    public ColorPickerAdapter(Context context, OnColorClickListener onColorClickListener, String[] colors) {
        this.context = context;
        this.listener = onColorClickListener;
        this.colors = colors;
    }

    @Override
    public final int getItemCount() {
        return this.colors.length;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching, so the item's layout params resolve
        // against the RecyclerView.
        return new ColorViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.textcolors_items, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        ColorViewHolder colorViewHolder = (ColorViewHolder) viewHolder;
        // parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a named colour and throws
        // IllegalArgumentException for anything else.
        colorViewHolder.swatch.setBackgroundColor(Color.parseColor(this.colors[i]));
        // A new listener is set on every bind, so a recycled holder reports the position it was
        // last bound to.
        colorViewHolder.swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ColorPickerAdapter.this.listener.onColorSelected(i);
            }
        });
    }
}
