/*
 * Moves the sort rule to its next value, updates the toggle to match, and reloads the list with
 * the current category and filter.
 */
package com.gartedex.aclient.documents.refund;

import android.view.View;

class SortClickListener implements  View.OnClickListener {

    final RefundListActivity activity;

    SortClickListener(RefundListActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public void onClick(View v) {
        activity.updateSortToggle(activity.sortHelper.nextRule());
        activity.loadItems(activity.categoryId, activity.filterValue != null, activity.filterValue);
    }
}
