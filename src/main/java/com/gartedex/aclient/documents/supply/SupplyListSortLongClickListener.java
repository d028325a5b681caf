package com.gartedex.aclient.documents.supply;

import android.view.View;

import com.gartedex.aclient.R;

import lib.ui.hint.toast.Logger;

class SupplyListSortLongClickListener implements View.OnLongClickListener {
    SupplyListSortLongClickListener(SupplyListActivity activity) {

    }

    @Override
    public boolean onLongClick(View v) {
        // Only shows the sorting hint; returning true consumes the press.
        Logger.show(v, R.string.sorting, 0);
        return true;
    }
}
