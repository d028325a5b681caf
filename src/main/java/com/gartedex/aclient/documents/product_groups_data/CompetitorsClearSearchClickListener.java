/*
 * Clears the competitors search. When search text is stored, it empties the search field, drops
 * the stored text and asks the activity to filter again.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.text.TextUtils;
import android.view.View;

class CompetitorsClearSearchClickListener implements View.OnClickListener {
    final GroupCompetitorsActivity activity;

    CompetitorsClearSearchClickListener(GroupCompetitorsActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // A null or empty search text returns early, so a tap with nothing to clear changes
        // nothing.
        if (TextUtils.isEmpty(this.activity.searchText)) {
            return;
        }
        this.activity.searchEdit.setText("");
        GroupCompetitorsActivity groupCompetitorsActivity = this.activity;
        groupCompetitorsActivity.searchText = null;
        // The full list is shown again from the loaded items, so unsaved ticks stay.
        groupCompetitorsActivity.applyFilter();
    }
}
