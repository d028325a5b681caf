package com.gartedex.aclient.reports;

import android.view.View;

class TagClickListener implements View.OnClickListener {
    final ColumnWidthAdapter owner;

    TagClickListener(ColumnWidthAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View tagView) {
        // The clicked view's tag must hold an Integer position.
        int position = (int) tagView.getTag();
        // Opens the width dialog of the column in that row.
        ColumnWidthAdapter.showWidthDialog(owner, position);
    }
}
