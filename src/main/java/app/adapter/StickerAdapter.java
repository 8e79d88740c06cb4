/*
 * Supplies an adapter view with sticker images, one per drawable resource id in stickerIds, loaded
 * through Glide into the sticker_item layout's ImageView. getItem returns the resource id at a
 * position, so click handlers can read the chosen sticker directly.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valteren.pixlerblureffect.R;

import java.util.ArrayList;

public final class StickerAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    ImageView stickerView;
    ArrayList<Integer> stickerIds;

    public StickerAdapter(Context context, ArrayList<Integer> stickerIds) {
        this.context = context;
        this.stickerIds = stickerIds;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return this.stickerIds.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.stickerIds.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated with a null parent, so layout params on the item's root are not resolved
            // against the parent; recycled views skip inflation.
            view = this.inflater.inflate(R.layout.sticker_item, null);
        }
        // The field is overwritten on each call and ends up referring to the most recently bound
        // row's image.
        this.stickerView = (ImageView) view.findViewById(R.id.iv_sticker_item);
        // Glide treats an Integer model as a resource id.
        Glide.with(this.context).load(this.stickerIds.get(i)).into(this.stickerView);
        System.gc();
        return view;
    }
}
