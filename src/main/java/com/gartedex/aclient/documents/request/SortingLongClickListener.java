/*
 * Long-pressing the sort control shows the sorting hint and returns true, so the long press is
 * consumed.
 */
package com.gartedex.aclient.documents.request;

import com.gartedex.aclient.StringHelper;
import android.view.View;

import com.gartedex.aclient.R;

class SortingLongClickListener implements View.OnLongClickListener {
    SortingLongClickListener(ProductChoiceActivity activity) {
    }

    @Override
    public boolean onLongClick(View v) {
        StringHelper.showHint(v, R.string.sorting, 0);
        return true;
    }
}
