/*
 * Item click handler for the customer card list. It flips whether an item uses its data value,
 * then calls release so the item can update itself.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.AdapterView;

class CustomersItemClickListener implements AdapterView.OnItemClickListener {
    CustomersItemClickListener(CustomersCardActivity customersCardActivity) {
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        CustomerInfoItem item = (CustomerInfoItem) adapterView.getItemAtPosition(position);
        // Rows without a data value ignore clicks, so their flag never changes.
        if (item.hasDataValue)
        {
            item.useDataValue = !item.useDataValue;
            item.release();
        }
    }
}
