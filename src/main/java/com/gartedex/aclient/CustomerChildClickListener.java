/*
 * Child-click handler for the customer list: for an address row under a customer group, it copies
 * the customer and the chosen address into the activity's fields and then calls onAddressSelected.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.ExpandableListView;

class CustomerChildClickListener implements ExpandableListView.OnChildClickListener {
    final CustomersListAcivity activity;

    CustomerChildClickListener(CustomersListAcivity activity) {
        this.activity = activity;
    }

    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        // The group is looked up by groupPosition in the activity's own items list, so that list
        // must follow the same group order as the adapter.
        Object item = this.activity.items.get(groupPosition);
        if(item == null) {
            return false;
        } else if(item instanceof CategoryItem2) {
            // Category header groups consume the click, so nothing is selected.
            return true;
        } else {
            CustomerListItem group = (CustomerListItem)item;
            this.activity.customerSource = group.source;
            this.activity.customerId = group.customerId;
            this.activity.customerName = group.name;
            AddressItem address = (AddressItem)group.getItem(childPosition);
            // The customer fields above are already overwritten here, even when the address lookup
            // returns null.
            if(address == null) {
                return false;
            } else {
                this.activity.addressId = address.addressId;
                this.activity.address = address.address;
                this.activity.onAddressSelected();
                return false;
            }
        }
    }
}
