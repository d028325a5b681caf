/*
 * A long press on the sort label shows the sorting string as a short hint through
 * StringHelper.showHint.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.view.View;
import android.widget.Toast;

import com.gartedex.aclient.R;

import com.gartedex.aclient.StringHelper;

class SortHintLongClickListener implements View.OnLongClickListener {

    SortHintLongClickListener(GroupProductListActivity a) {
        super();
    }

    @Override
    public boolean onLongClick(View view) {
        StringHelper.showHint(view, R.string.sorting, Toast.LENGTH_SHORT);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
