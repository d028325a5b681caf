/*
 * A long press on the sort control shows the sorting hint string next to the view and consumes the
 * press.
 */
package com.gartedex.aclient.documents.supply;

import android.view.View;

import com.gartedex.aclient.R;

import com.gartedex.aclient.StringHelper;

class SupplyListSortLongClickListener implements View.OnLongClickListener {
    SupplyListSortLongClickListener(SupplyListActivity activity) {

    }

    @Override
    public boolean onLongClick(View v) {
        StringHelper.showHint(v, R.string.sorting, 0);
        return true;
    }
}
