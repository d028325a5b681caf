/*
 * Handles a long press on a view by showing the edit_filter string as a hint, then returns true so
 * the press counts as consumed and no click follows.
 */
package com.gartedex.aclient.documents.product_groups_data;

import com.gartedex.aclient.StringHelper;
import android.view.View;

import com.gartedex.aclient.R;

class FilterLongClickListener implements View.OnLongClickListener {

    FilterLongClickListener(GroupProductListActivity act) {
        super();
    }

    public boolean onLongClick(View v) {
        StringHelper.showHint(v, R.string.edit_filter, 0);
        return true;
    }
}
