package com.gartedex.aclient.documents.supply;

import android.view.View;

import com.gartedex.aclient.R;

import b.a.a.a.a_2;

class SupplyListSortLongClickListener implements View.OnLongClickListener {
    SupplyListSortLongClickListener(SupplyListActivity activity) {

    }

    @Override
    public boolean onLongClick(View v) {
        // Only shows the sorting hint; returning true consumes the press.
        a_2.a(v, R.string.sorting, 0);
        return true;
    }
}
