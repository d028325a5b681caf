/*
 * Opens the category tree for the supply document in mode 6, passing the document, customer,
 * address and urlico ids; the chosen result comes back to the activity under request code 0.
 */
package com.gartedex.aclient.documents.supply;

import android.content.Intent;
import android.view.View;

import com.gartedex.aclient.CatergoryTreeActivity;

class SupplyCategoryListener implements View.OnClickListener {
    final SupplyActivity activity;

    SupplyCategoryListener(SupplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Pending edits are saved before the category screen starts.
        activity.persistTempChanges();
        Intent intent = new Intent(activity, CatergoryTreeActivity.class);
        intent.putExtra("mode", 6);
        intent.putExtra("id_record", activity.documentId);
        intent.putExtra("id_customer", activity.customerId);
        intent.putExtra("id_address", activity.addressId);
        intent.putExtra("id_urlico", activity.urlicoId);
        activity.startActivityForResult(intent, 0);
    }
}
