/*
 * Applies a status chosen from a list dialog as the customers filter and reloads the list only
 * when the choice differs from the current one.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

import java.util.ArrayList;

class CustomerSelectListener implements DialogInterface.OnClickListener {

    final CustomersListAcivity activity;
    final ArrayList items;

    CustomerSelectListener(CustomersListAcivity customersListAcivity, ArrayList list) {
        activity = customersListAcivity;
        items = list;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // The position indexes the same list the dialog displayed, so both lists must have the
        // same order.
        String str = (String) items.get(i);
        if (!str.equals(activity.filterSettings.statusFilter)) {
            CustomersFilterSettings customersFilterSettings = activity.filterSettings;
            customersFilterSettings.statusFilter = str;
            // Position 0 means no filtering: choosing it clears filterActive and deselects the
            // filter button, while any other position turns both on.
            customersFilterSettings.filterActive = i != 0;
            activity.filterButton.setSelected(activity.filterSettings.filterActive);
            activity.reloadCustomers(true);
        }
    }
}
