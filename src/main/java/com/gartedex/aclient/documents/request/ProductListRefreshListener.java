/*
 * Click handler that calls toggleSearch on ProductListActivity and does nothing else.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductListRefreshListener implements View.OnClickListener {

    final ProductListActivity activity;

    ProductListRefreshListener(ProductListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.toggleSearch();
    }
}
