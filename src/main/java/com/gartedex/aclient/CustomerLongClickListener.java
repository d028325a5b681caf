/*
 * Reacts to a long press on the customers list. It decodes the packed position id to tell group
 * rows from child rows. For a group row whose entry in the activity's items list is a
 * CustomerListItem, it passes that customer id to the activity's static selectCustomer.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

class CustomerLongClickListener implements AdapterView.OnItemLongClickListener {

    final CustomersListAcivity activity;

    CustomerLongClickListener(CustomersListAcivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // For an ExpandableListView the id given here is a packed position encoding both row type
        // and group index.
        int itemType = ExpandableListView.getPackedPositionType(id);
        if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            // The group index is used directly as an index into activity.items, so that list must
            // stay in the same order as the adapter's groups.
            int groupPos = ExpandableListView.getPackedPositionGroup(id);
            Object item = activity.items.get(groupPos);
            // Only group rows holding a CustomerListItem consume the long click; child rows and
            // other items return false for default handling.
            if (item instanceof CustomerListItem) {
                CustomerListItem vehicleItem = (CustomerListItem) item;
                CustomersListAcivity.selectCustomer(activity, vehicleItem.customerId);
                return true;
            }
        }
        return false;
    }
}
