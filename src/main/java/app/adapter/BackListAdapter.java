/*
 * Adapter for a ListView that shows each AppItem's logo and name in a list_appstore_back row, with
 * the items repeated 40 times. The position passed to getView is reduced to an index into items
 * before binding. Rows are recycled through a BackViewHolder kept in the view tag. getItem and
 * getItemId return the position, not the AppItem.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valteren.pixlerblureffect.R;

import java.util.ArrayList;

import model.AppItem;

public final class BackListAdapter extends BaseAdapter {
    private Activity activity;
    LayoutInflater inflater;
    ArrayList<AppItem> items = new ArrayList<>();
    SparseBooleanArray selectedItems;
    int screenWidth;

    public BackListAdapter(Activity activity, ArrayList<AppItem> items) {
        this.activity = activity;
        this.items = items;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedItems = new SparseBooleanArray(items.size());
    }

    // The items are repeated so the list keeps scrolling.
    @Override
    public final int getCount() {
        // Three items give 120 rows; with no items the count is 0 and getView is not reached.
        return items.size() * 40;
    }

    @Override
    public final Object getItem(int i) {
        // The boxed position is returned, so the AppItem must be looked up by folding the index.
        return Integer.valueOf(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        BackViewHolder backViewHolder;
        // Map the repeated position back to an item index.
        if (i / items.size() > 0) {
            // Same as taking the remainder: with 3 items, position 7 becomes 7 - 3 * 2 = 1.
            i -= items.size() * (i / items.size());
        }
        // Recomputed on every bind from the current display metrics.
        this.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_appstore_back, viewGroup, false);
            backViewHolder = new BackViewHolder();
            backViewHolder.logo = (ImageView) view.findViewById(R.id.imglogo);
            backViewHolder.title = (TextView) view.findViewById(R.id.txtname);
            // Selecting the title lets a marquee-ellipsized TextView scroll.
            backViewHolder.title.setSelected(true);
            view.setTag(backViewHolder);
        } else {
            backViewHolder = (BackViewHolder) view.getTag();
        }
        backViewHolder.title.setText(items.get(i).name);
        // Loads the logo as a Bitmap with no transformation or animation into the reused
        // ImageView.
        Glide.with(activity).asBitmap().load(items.get(i).logo).apply(new RequestOptions().dontTransform().dontAnimate()).into(backViewHolder.logo);
        System.gc();
        return view;
    }

    static final class BackViewHolder {
        ImageView logo;
        TextView title;

        BackViewHolder() {
        }
    }
}
