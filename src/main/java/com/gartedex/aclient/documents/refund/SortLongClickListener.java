/*
 * A long press on the sort toggle only shows a short toast with the sorting string; the activity
 * passed to the constructor is not kept.
 */
package com.gartedex.aclient.documents.refund;

import android.view.View;
import android.widget.Toast;

import com.gartedex.aclient.R;

class SortLongClickListener implements View.OnLongClickListener {

    SortLongClickListener(RefundListActivity parentActivity) {}

    @Override
    public boolean onLongClick(View v) {
        Toast.makeText(v.getContext(), R.string.sorting, Toast.LENGTH_SHORT).show();
        // Returning true consumes the long press, so no click, and therefore no sort change,
        // follows it.
        return true;
    }
}
