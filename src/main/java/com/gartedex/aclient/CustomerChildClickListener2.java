/*
 * Handles a tap on an address row inside a customer group. It finds the customer entry by group
 * position and the tapped address by child position. It then writes the customer and address ids,
 * name and address text into the activity's own intent, returns it as RESULT_OK and closes the
 * activity.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

class CustomerChildClickListener2 implements ExpandableListView.OnChildClickListener {

    final CustomerSelectActivity activity;

    CustomerChildClickListener2(CustomerSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        AddressLoadTask result = this.activity.filteredCustomers.get(groupPosition);
        // With no entry at this group position, the click is left to default handling.
        if (result == null) return false;
        AddressItem addr = (AddressItem) result.getItem(childPosition);
        if (addr != null) {
            Log.d("CustomerSelectActivity",
                    "ID_CUSTOMER " + result.customerId + " ID_ADDRESS " + addr.addressId);
            // The extras go on the intent that started the activity, so the caller gets them back
            // through setResult.
            this.activity.getIntent().putExtra("id_customer", result.customerId);
            this.activity.getIntent().putExtra("id_address", addr.addressId);
            this.activity.getIntent().putExtra("name", result.name);
            this.activity.getIntent().putExtra("address", addr.address);
            this.activity.setResult(Activity.RESULT_OK, this.activity.getIntent());
            this.activity.finish();
        }
        // Returns false even after the activity has been finished.
        return false;
    }
}
