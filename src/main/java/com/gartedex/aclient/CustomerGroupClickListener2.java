/*
 * Group-click handler for the customer picker: a click on a customer group row can end the picker
 * and return that customer's id and name as the activity result.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;


class CustomerGroupClickListener2 implements ExpandableListView.OnGroupClickListener {
    final CustomerSelectActivity activity;

    CustomerGroupClickListener2(CustomerSelectActivity activity) {
        this.activity = activity;
    }

    /**
     * Selects a whole customer from a group row. Unless only customers are chosen, a group with
     * children returns false and gets the default expand handling.
     */
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        // Positions index filteredCustomers, so they must follow the order of the filtered list,
        // not the full customer list.
        AddressLoadTask group = this.activity.filteredCustomers.get(groupPosition);
        if(group == null) {
            return false;
        } else {
            if(!this.activity.customerOnly) {
                int childCount = group.getChildCount();
                if(childCount != 0) {
                    return false;
                }
            }

            // From here the customer is chosen: the extras are written onto the activity's own
            // launch intent, and that same intent is passed back as the result.
            StringHelper.appendAndLog(StringHelper.builder("ID_CUSTOMER "), group.customerId, "CustomerSelectActivity");
            this.activity.getIntent().putExtra("id_customer", group.customerId);
            this.activity.getIntent().putExtra("id_address", "00000000-0000-0000-0000-000000000000");
            this.activity.getIntent().putExtra("name", group.name);
            this.activity.setResult(Activity.RESULT_OK, this.activity.getIntent());
            this.activity.finish();
            // Returning true consumes the click, so the group does not also expand while the
            // activity finishes.
            return true;
        }
    }
}
