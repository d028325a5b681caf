package com.gartedex.aclient.documents.product_groups_data;

import android.view.View;

class GroupParamsSaveClickListener implements View.OnClickListener {
    final GroupParamsActivity activity;

    GroupParamsSaveClickListener(GroupParamsActivity groupParamsActivity) {
        this.activity = groupParamsActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The result is set before finish so the caller receives it.
        this.activity.saveData();
        this.activity.setResult(GroupParamsActivity.RESULT_CHANGED);
        this.activity.finish();
    }
}
