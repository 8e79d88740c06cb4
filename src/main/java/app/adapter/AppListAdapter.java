/*
 * Feeds a ListView with app rows (logo and name) from a list of AppItem, presenting that list 40
 * times over so the list runs long before ending. getCount reports the enlarged length, getView
 * folds each position back to a real index, then reuses or inflates a list_appstore row whose
 * views sit in an AppViewHolder stored as the row's tag, and lets Glide load the logo. getItem and
 * getItemId return the position itself rather than an item.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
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

public final class AppListAdapter extends BaseAdapter {
    private Activity activity;
    LayoutInflater inflater = null;
    ArrayList<AppItem> items = new ArrayList<>();
    SparseBooleanArray selectedItems;
    int screenWidth;

    public AppListAdapter(Activity activity, ArrayList<AppItem> items) {
        this.activity = activity;
        this.items = items;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedItems = new SparseBooleanArray(items.size());
    }

    // The items are repeated so the list keeps scrolling.
    @Override
    public final int getCount() {
        // For example, 5 items report 200 rows; an empty list reports 0, so no row is requested.
        return items.size() * 40;
    }

    @Override
    public final Object getItem(int i) {
        // Returns the boxed position, not the AppItem; callers wanting the item must fold the
        // position as getView does.
        return Integer.valueOf(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        AppViewHolder appViewHolder;
        // Map the repeated position back to an item index.
        if (i / items.size() > 0) {
            // Equivalent to i % items.size(): with 5 items, position 13 gives 13 / 5 = 2 and 13 -
            // 10 = 3.
            i -= items.size() * (i / items.size());
        }
        DisplayMetrics displayMetrics = this.activity.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // A null view means no row to recycle; otherwise the holder saved in the tag avoids
        // repeating findViewById.
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.list_appstore, viewGroup, false);
            appViewHolder = new AppViewHolder();
            appViewHolder.logo = (ImageView) view.findViewById(R.id.imglogo);
            appViewHolder.title = (TextView) view.findViewById(R.id.txtname);
            // Done once per new row; a TextView's marquee ellipsizing only scrolls while it is
            // selected.
            appViewHolder.title.setSelected(true);
            view.setTag(appViewHolder);
        } else {
            appViewHolder = (AppViewHolder) view.getTag();
        }
        // Glide targets the holder's ImageView, so a recycled row's earlier load is replaced by
        // this one.
        Glide.with(this.activity).asBitmap().load(items.get(i).logo).apply(new RequestOptions().dontTransform().dontAnimate()).into(appViewHolder.logo);
        appViewHolder.title.setText(items.get(i).name);
        System.gc();
        return view;
    }

    final static class AppViewHolder {
        ImageView logo;
        TextView title;

        AppViewHolder() {
        }
    }
}
