package app.adapter;

import android.view.View;

final class OptionsAdapter$3 implements View.OnClickListener {
    final OptionsAdapter adapter;
    final int position;

    OptionsAdapter$3(OptionsAdapter optionsAdapter, int i) {
        this.adapter = optionsAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        // This class calls the fourth-option callback with the captured position.
        this.adapter.listener.onFourthOptionClicked(this.position);
    }
}
