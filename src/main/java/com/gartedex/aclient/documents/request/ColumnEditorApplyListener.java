/*
 * Applying the column editor first clears the sort order and then reloads the columns, in that
 * order.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ColumnEditorApplyListener implements View.OnClickListener {
    final ColumnEditorActivity activity;

    ColumnEditorApplyListener(ColumnEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.clearSortOrder();
        activity.loadColumns();
    }
}
