/*
 * Item click handler for the visit plan: on a row of view type 11, it records that VisitPlanItem
 * as selected and shows the action adapter at the row; rows of other types do nothing.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.classes.ListItem;

class VisitPlanItemClickListener implements AdapterView.OnItemClickListener {
    final VisitPlanActivity activity;

    VisitPlanItemClickListener(VisitPlanActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes activity.items directly, so that list must match the adapter's
        // order.
        ListItem item = (ListItem)this.activity.items.get(position);
        if(item.getViewType() == 11) {
            VisitPlanItem planItem = (VisitPlanItem)item;
            this.activity.selectedItem = planItem;
            this.activity.actionAdapter.show(view);
        }

    }
}
