/*
 * A long press on the filter button shows the use_filter hint and consumes the press. The activity
 * passed to the constructor is not kept.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.view.View;

import com.gartedex.aclient.R;

import com.gartedex.aclient.StringHelper;

class GroupProductFilterLongClickListener implements View.OnLongClickListener {
    GroupProductFilterLongClickListener(GroupProductListActivity groupProductListActivity) {
    }

    @Override // android.view.View.OnLongClickListener
    public boolean onLongClick(View view) {
        StringHelper.showHint(view, R.string.use_filter, 0);
        return true;
    }
}
