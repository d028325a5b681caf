/*
 * Opens the serials screen for one product of the request. The clicked view's tag holds the item's
 * index in the activity's items. The item is sent together with the storage, request id and
 * read-only flag.
 */
package com.gartedex.aclient.documents.request;

import android.content.Intent;
import android.view.View;

import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.CommonClasses.ProductItem;

class SerialsOpenClickListener implements View.OnClickListener {
    final RequestActivity activity;

    SerialsOpenClickListener(RequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag's string form must be a decimal integer, or Integer.valueOf throws
        // NumberFormatException.
        final int position = Integer.valueOf(v.getTag().toString());

        final CommonClasses.ProductItem productItem = activity.items.get(position);

        // A null entry is skipped without feedback.
        if (productItem != null) {
            Intent i = new Intent(activity, SerialsSellActivity.class);
            // The item is stored under its canonical class name, so the receiving screen must read
            // it with the same key.
            i.putExtra(CommonClasses.ProductItem.class.getCanonicalName(), productItem);
            i.putExtra("id_storage", activity.storageId);
            i.putExtra("id_request", activity.requestId);
            i.putExtra("readOnly", activity.readOnly);
            activity.startActivity(i);
        }
    }
}
