package com.gartedex.aclient;

import android.view.View;

/**
 * The customer card's filter button: opens the document-type filter of the history.
 */
class FilterButtonClickListener implements View.OnClickListener {
    final CustomersCardActivity activity;

    FilterButtonClickListener(CustomersCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showDocumentFilter(false);
    }
}
