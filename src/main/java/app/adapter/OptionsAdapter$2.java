package app.adapter;

import android.view.View;

final class OptionsAdapter$2 implements View.OnClickListener {
    final OptionsAdapter adapter;
    final int position;

    OptionsAdapter$2(OptionsAdapter optionsAdapter, int i) {
        this.adapter = optionsAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        // Passes the position captured at creation to the second-option callback.
        this.adapter.listener.onSecondOptionClicked(this.position);
    }
}
