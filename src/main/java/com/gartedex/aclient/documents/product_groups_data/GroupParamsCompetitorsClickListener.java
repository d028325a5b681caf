/*
 * Opens the competitors screen for the current record and group. Only those two ids are passed,
 * and the screen is started for a result with request code 0, so GroupParamsActivity receives its
 * outcome.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.content.Intent;
import android.view.View;

class GroupParamsCompetitorsClickListener implements View.OnClickListener {
    final GroupParamsActivity activity;

    GroupParamsCompetitorsClickListener(GroupParamsActivity groupParamsActivity) {
        this.activity = groupParamsActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Intent intent = new Intent(view.getContext(), GroupCompetitorsActivity.class);
        intent.putExtra("id_record", this.activity.recordId);
        intent.putExtra("id_group", this.activity.groupId);
        this.activity.startActivityForResult(intent, 0);
    }
}
