package app.adapter;

import android.view.View;

final class OptionsAdapter$1 implements View.OnClickListener {
    final OptionsAdapter adapter;
    final int position;

    OptionsAdapter$1(OptionsAdapter adapter, int i) {
        this.adapter = adapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        // Passes the position captured at creation to the first-option callback.
        this.adapter.listener.onFirstOptionClicked(this.position);
    }
}
