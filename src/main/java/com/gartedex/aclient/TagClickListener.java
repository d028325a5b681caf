package com.gartedex.aclient;

import android.view.View;

class TagClickListener implements View.OnClickListener {

    final ColumnWidthAdapter owner;

    TagClickListener(ColumnWidthAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The view's tag must hold the Integer row position, or the cast throws.
        int width = (int) view.getTag();
        ColumnWidthAdapter.showWidthDialog(owner, width);
    }

}
