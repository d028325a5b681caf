/*
 * The clicked view must carry an Integer tag, which is passed to the adapter's showSortDialog.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class TagActionClickListener implements View.OnClickListener {
    final ColumnAdapter owner;

    TagActionClickListener(ColumnAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        int value = (Integer) v.getTag();
        owner.showSortDialog(value);
    }
}
