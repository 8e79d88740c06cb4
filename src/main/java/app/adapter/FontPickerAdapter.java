/*
 * Backs a RecyclerView listing fonts, where each fontNames entry is an asset path loaded with
 * Typeface.createFromAsset and applied to the row's TextView. A tap on a row passes its index to
 * the OnFontClickListener supplied at construction, leaving the caller to look the font up again.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valteren.pixlerblureffect.R;

public final class FontPickerAdapter extends RecyclerView.Adapter {
    Context context;
    String[] fontNames;
    OnFontClickListener listener;

    /**
     * Gets the index into fontNames of the tapped row.
     */
    public interface OnFontClickListener {
        void onFontSelected(int i);
    }

    public final class FontViewHolder extends RecyclerView.ViewHolder {
        TextView fontName;

        public FontViewHolder(View view) {
            super(view);
            this.fontName = (TextView) view.findViewById(R.id.tv_textfontitem);
        }
    }

    public FontPickerAdapter(Context context, OnFontClickListener onFontClickListener, String[] fontNames) {
        this.context = context;
        this.listener = onFontClickListener;
        this.fontNames = fontNames;
    }

    @Override
    public final int getItemCount() {
        return this.fontNames.length;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FontViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.textfont_items, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        FontViewHolder fontViewHolder = (FontViewHolder) viewHolder;
        // The typeface is rebuilt from the asset on each bind; a path that cannot be loaded makes
        // createFromAsset throw.
        fontViewHolder.fontName.setTypeface(Typeface.createFromAsset(this.context.getAssets(), this.fontNames[i]));
        // Replaced on each bind so the captured index matches the row currently shown.
        fontViewHolder.fontName.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FontPickerAdapter.this.listener.onFontSelected(i);
            }
        });
    }
}
