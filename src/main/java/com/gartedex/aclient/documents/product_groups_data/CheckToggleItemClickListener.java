/*
 * Each tap flips the selected flag of the tapped CustomerItem and then redraws the list through
 * its ItemListAdapter, so the check mark follows every tap.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.classes.CustomerItem;
import com.gartedex.aclient.classes.ItemListAdapter;

class CheckToggleItemClickListener implements AdapterView.OnItemClickListener {

    CheckToggleItemClickListener(GroupCompetitorsActivity a) {
        super();
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        CustomerItem item = (CustomerItem) adapterview.getItemAtPosition(i);
        // The item is toggled in place, so whoever owns the adapter's list sees the new value
        // without copying it back.
        item.selected = !item.selected;
        ((ItemListAdapter) adapterview.getAdapter()).notifyDataSetChanged();
    }


}
