/*
 * Opens the category tree screen for the write-off being edited. It first saves the activity's
 * pending item edits, then passes the record, customer, address, urlico and storage ids so the
 * picker works in that document's context. It uses request code 0.
 */
package com.gartedex.aclient.documents.writeoff;

import android.content.Intent;
import android.view.View;

import com.gartedex.aclient.CatergoryTreeActivity;

class CategoryClickListener implements View.OnClickListener {

    final WriteOffActivity activity;

    CategoryClickListener(WriteOffActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        activity.saveItemChanges();
        Intent i = new Intent(activity, CatergoryTreeActivity.class);
        i.putExtra("mode", 3);
        i.putExtra("id_record", activity.recordId);
        i.putExtra("id_customer", activity.customerId);
        i.putExtra("id_address", activity.addressId);
        i.putExtra("id_urlico", activity.urlicoId);
        i.putExtra("id_storage", activity.storageId);
        activity.startActivityForResult(i, 0);
    }
}
