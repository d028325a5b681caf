package com.gartedex.aclient.documents.request;

import android.view.View;

import com.gartedex.aclient.R;

class EditFilterLongClickListener implements View.OnLongClickListener {
    EditFilterLongClickListener(ProductListActivity activity) {
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no click follows.
        b.a.a.a.a_2.a(v, R.string.edit_filter, 0);
        return true;
    }
}
