/*
 * The clicked view must carry an Integer tag, which is passed to the adapter's showWidthDialog.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class TagClickListener implements View.OnClickListener {
    final ColumnAdapter owner;

    TagClickListener(ColumnAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        int value = (Integer) v.getTag();
        owner.showWidthDialog(value);
    }
}
