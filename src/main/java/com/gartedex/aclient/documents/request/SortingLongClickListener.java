package com.gartedex.aclient.documents.request;

import android.view.View;

import com.gartedex.aclient.R;

class SortingLongClickListener implements View.OnLongClickListener {
    SortingLongClickListener(ProductChoiceActivity activity) {
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no click follows.
        b.a.a.a.a_2.a(v, R.string.sorting, 0);
        return true;
    }
}
