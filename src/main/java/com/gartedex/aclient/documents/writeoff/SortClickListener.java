package com.gartedex.aclient.documents.writeoff;

import android.view.View;

/**
 * The sort toggle of the write-off product list: moves to the next sort rule, shows it on the
 * toggle and reloads the list with the current category and filter.
 */
class SortClickListener implements View.OnClickListener {

    final WriteOffListActivity activity;

    SortClickListener(WriteOffListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.updateSortToggle(activity.sortState.nextRule());
        activity.reloadItems();
    }
}
