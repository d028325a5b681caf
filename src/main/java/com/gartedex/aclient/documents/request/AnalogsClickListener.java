/*
 * Handles the analogs button on the product item screen. It opens similar products when the
 * activity reports any, and otherwise shows a toast saying none were found.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;
import android.widget.Toast;

class AnalogsClickListener implements View.OnClickListener {
    final ProductItemActivity activity;

    AnalogsClickListener(ProductItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.hasSimilarProducts()) {
            Toast.makeText(v.getContext(), "Аналогичных товаров не найдено!", Toast.LENGTH_SHORT).show();
        } else {
            activity.openSimilarProducts();
        }

    }
}
