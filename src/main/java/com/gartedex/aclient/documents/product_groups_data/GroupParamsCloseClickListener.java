/*
 * Close button for the parameters screen. It finishes the activity without setting a result,
 * unlike the save button, which sets RESULT_CHANGED first.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.view.View;

class GroupParamsCloseClickListener implements View.OnClickListener {
    final GroupParamsActivity activity;

    GroupParamsCloseClickListener(GroupParamsActivity groupParamsActivity) {
        this.activity = groupParamsActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.finish();
    }
}
