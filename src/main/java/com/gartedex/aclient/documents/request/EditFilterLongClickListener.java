/*
 * Long-pressing the filter edit control shows the edit_filter hint, and returning true consumes
 * the long press.
 */
package com.gartedex.aclient.documents.request;

import com.gartedex.aclient.StringHelper;
import android.view.View;

import com.gartedex.aclient.R;

class EditFilterLongClickListener implements View.OnLongClickListener {
    EditFilterLongClickListener(ProductListActivity activity) {
    }

    @Override
    public boolean onLongClick(View v) {
        StringHelper.showHint(v, R.string.edit_filter, 0);
        return true;
    }
}
