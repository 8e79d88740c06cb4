/*
 * Binds an array of picture files to rows inflated from options_item. Each row shows its picture
 * by file URI and has four text views that forward clicks to an OnOptionClickListener. On every
 * bind, onBindViewHolder creates a fresh click object for each option, holding the adapter and the
 * bound position; a click reaches the listener through the adapter's listener field. The array and
 * listener are stored as given, so the listener can resolve a position against the same array it
 * passed in. Views tv_option1 and tv_option2 report to the first and second callbacks, tv_option3
 * to the fourth and tv_option4 to the third.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteren.pixlerblureffect.R;

import java.io.File;

/**
 * Shows each saved picture with its four option views. The clicks report the position as bound,
 * so callers index pictures themselves.
 */
public final class OptionsAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * Read at each getItemCount and each bind, so the array must not be replaced or shortened
     * behind the adapter; a null array makes getItemCount throw a NullPointerException.
     */
    File[] pictures;
    OnOptionClickListener listener;

    /**
     * Each method receives the clicked row's index into the pictures array the adapter was built
     * with.
     */
    public interface OnOptionClickListener {
        void onFirstOptionClicked(int i);

        void onSecondOptionClicked(int i);

        void onThirdOptionClicked(int i);

        void onFourthOptionClicked(int i);
    }

    /**
     * Looks up the row's views once at creation so later binds reuse them; options holds
     * tv_option1 to tv_option4 at indices 0 to 3.
     */
    public final class OptionViewHolder extends RecyclerView.ViewHolder {
        ImageView picture;
        TextView[] options;

        public OptionViewHolder(View view) {
            super(view);
            this.picture = (ImageView) view.findViewById(R.id.iv_saved);
            this.options = new TextView[] {(TextView) view.findViewById(R.id.tv_option1),
                    (TextView) view.findViewById(R.id.tv_option2), (TextView) view.findViewById(R.id.tv_option3),
                    (TextView) view.findViewById(R.id.tv_option4)};
        }
    }

    public OptionsAdapter(Context context, OnOptionClickListener onOptionClickListener, File[] pictures) {
        this.context = context;
        this.listener = onOptionClickListener;
        this.pictures = pictures;
    }

    @Override
    public final int getItemCount() {
        // The row count is the array length, so an empty array shows no rows.
        return this.pictures.length;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with attachToRoot false because the RecyclerView adds the row itself; the view
        // type is ignored since all rows share one layout.
        return new OptionViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.options_item, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        OptionViewHolder optionViewHolder = (OptionViewHolder) viewHolder;
        // setImageURI decodes the file on the calling thread at every bind.
        optionViewHolder.picture.setImageURI(Uri.fromFile(this.pictures[i]));
        // New listeners replace any left from an earlier bind of this recycled holder, so a click
        // reports the position of the latest bind.
        optionViewHolder.options[0].setOnClickListener(new FirstOptionClick(this, i));
        optionViewHolder.options[1].setOnClickListener(new SecondOptionClick(this, i));
        optionViewHolder.options[2].setOnClickListener(new FourthOptionClick(this, i));
        optionViewHolder.options[3].setOnClickListener(new ThirdOptionClick(this, i));
    }

    /**
     * Static, so it holds no hidden outer reference; the adapter is passed in explicitly, and its
     * listener is read at click time, not at bind time.
     */
    static final class FirstOptionClick implements View.OnClickListener {
        final OptionsAdapter adapter;
        final int position;

        FirstOptionClick(OptionsAdapter adapter, int i) {
            this.adapter = adapter;
            this.position = i;
        }

        @Override
        public final void onClick(View view) {
            // Passes the position captured at creation to the first-option callback.
            this.adapter.listener.onFirstOptionClicked(this.position);
        }
    }

    static final class SecondOptionClick implements View.OnClickListener {
        final OptionsAdapter adapter;
        final int position;

        SecondOptionClick(OptionsAdapter optionsAdapter, int i) {
            this.adapter = optionsAdapter;
            this.position = i;
        }

        @Override
        public final void onClick(View view) {
            // Passes the position captured at creation to the second-option callback.
            this.adapter.listener.onSecondOptionClicked(this.position);
        }
    }

    static final class FourthOptionClick implements View.OnClickListener {
        final OptionsAdapter adapter;
        final int position;

        FourthOptionClick(OptionsAdapter optionsAdapter, int i) {
            this.adapter = optionsAdapter;
            this.position = i;
        }

        @Override
        public final void onClick(View view) {
            // This class calls the fourth-option callback with the captured position.
            this.adapter.listener.onFourthOptionClicked(this.position);
        }
    }

    static final class ThirdOptionClick implements View.OnClickListener {
        final OptionsAdapter adapter;
        final int position;

        ThirdOptionClick(OptionsAdapter optionsAdapter, int i) {
            this.adapter = optionsAdapter;
            this.position = i;
        }

        @Override
        public final void onClick(View view) {
            // This class calls the third-option callback with the captured position.
            this.adapter.listener.onThirdOptionClicked(this.position);
        }
    }
}
