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
    File[] pictures;
    OnOptionClickListener listener;

    public interface OnOptionClickListener {
        void onFirstOptionClicked(int i);

        void onSecondOptionClicked(int i);

        void onThirdOptionClicked(int i);

        void onFourthOptionClicked(int i);
    }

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
        return this.pictures.length;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new OptionViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.options_item, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        OptionViewHolder optionViewHolder = (OptionViewHolder) viewHolder;
        optionViewHolder.picture.setImageURI(Uri.fromFile(this.pictures[i]));
        optionViewHolder.options[0].setOnClickListener(new OptionsAdapter$1(this, i));
        optionViewHolder.options[1].setOnClickListener(new OptionsAdapter$2(this, i));
        optionViewHolder.options[2].setOnClickListener(new OptionsAdapter$3(this, i));
        optionViewHolder.options[3].setOnClickListener(new OptionsAdapter$4(this, i));
    }
}
