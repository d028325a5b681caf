/*
 * Opens the series editor for the current product under request code 123, passing the request id,
 * urlicoId, product id and temp_count.
 */
package com.gartedex.aclient.documents.request;

import android.content.Intent;
import android.view.View;

class SeriesEditClickListener implements View.OnClickListener {
    final ProductItemActivity activity;

    SeriesEditClickListener(ProductItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent newIntent = new Intent(activity, SeriesEditActivity.class);
        newIntent.putExtra("id_request", activity.requestId);
        newIntent.putExtra("id_urlico", activity.urlicoId);
        newIntent.putExtra("id_product", activity.productItem.getString("id_product"));
        // temp_count is read as a float and widened to double, so the receiver has to read it as a
        // double extra.
        newIntent.putExtra("temp_count", (double) activity.productItem.getFloat("temp_count"));
        activity.startActivityForResult(newIntent, 123);
    }
}
