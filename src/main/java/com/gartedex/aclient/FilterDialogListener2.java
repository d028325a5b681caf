/*
 * Applies a multi-choice document filter on the customer card. The checked entries become both the
 * visible document list and the saved "dc_filterData" parameter, and the customer data is then
 * reloaded.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

class FilterDialogListener2 implements DialogInterface.OnClickListener {
    final CustomersCardActivity activity;
    final boolean[] checked;
    final String[] items;

    FilterDialogListener2(CustomersCardActivity activity, boolean[] checked, String[] items) {
        this.activity = activity;
        this.checked = checked;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        List<String> filterData = new ArrayList();
        this.activity.visibleDocuments.clear();

        // checked and items are parallel arrays, so items must be at least as long as checked.
        // With {true,false,true} and {A,B,C}, the result is [A, C].
        for(int i = 0; i < this.checked.length; ++i) {
            if (this.checked[i]) {
                filterData.add(this.items[i]);
                this.activity.visibleDocuments.add(this.items[i]);
            }
        }
        // visibleDocuments is rebuilt from scratch. The literal "empty" is stored when nothing is
        // checked, so readers must treat it as no filters.
        DatabaseHelper.putParam(this.activity.getBaseContext(), "dc_filterData", filterData.size() > 0 ? AppUtils.join(filterData) : "empty", String.class);
        // The reload comes after both the list and the parameter have been updated.
        activity.loadCustomerData();
    }
}
