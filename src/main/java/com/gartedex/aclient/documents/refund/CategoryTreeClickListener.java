/*
 * Saves the refund activity's current data, then opens the category tree screen, passing along the
 * document, customer, address and refund type values held by the activity.
 */
package com.gartedex.aclient.documents.refund;

import android.content.Intent;
import android.view.View;

import com.gartedex.aclient.CatergoryTreeActivity;

class CategoryTreeClickListener implements View.OnClickListener {

    final RefundActivity activity;

    CategoryTreeClickListener(RefundActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public void onClick(View v) {
        // Saving comes before the intent is built, so edits made so far are stored before another
        // screen takes over.
        activity.saveData();

        Intent categoryIntent = new Intent(activity, CatergoryTreeActivity.class);
        categoryIntent.putExtra("mode", 5);
        categoryIntent.putExtra("id_record", activity.documentId);
        categoryIntent.putExtra("id_customer", activity.customerId);
        categoryIntent.putExtra("id_address", activity.addressId);
        categoryIntent.putExtra("id_urlico", activity.emptyDocumentId);
        categoryIntent.putExtra("type", activity.refundType);
        // Uses request code 0, so the reply arrives in the refund activity's onActivityResult.
        activity.startActivityForResult(categoryIntent, 0);
    }
}
