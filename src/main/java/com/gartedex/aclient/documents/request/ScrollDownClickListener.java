/*
 * Scrolls the product choice list smoothly by one row past the last fully or partly visible one.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ScrollDownClickListener  implements View.OnClickListener {
    private final ProductChoiceActivity activity;

    ScrollDownClickListener(ProductChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view){
        int pos = activity.listView.getLastVisiblePosition();
        // The target is one position beyond the last visible row, so each tap advances the list by
        // at least one row.
        activity.listView.smoothScrollToPosition(pos + 1);
    }
}
