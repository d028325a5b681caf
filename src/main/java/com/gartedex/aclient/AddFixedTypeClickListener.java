package com.gartedex.aclient;

import android.content.Intent;
import android.view.View;

/**
 * "+" of a journal fixed to one document type: the customer and address are picked first, and
 * onActivityResult (request 6000) opens the new document of the journal's type for them.
 */
class AddFixedTypeClickListener implements View.OnClickListener {
    final RequestPageActivity activity;

    AddFixedTypeClickListener(RequestPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(new Intent(activity, CustomerSelectActivity.class), 6000);
    }
}
