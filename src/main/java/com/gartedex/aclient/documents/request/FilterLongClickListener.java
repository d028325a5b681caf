/*
 * Long-pressing the filter control on the product choice screen shows the use_filter hint and
 * returns true, which consumes the long press.
 */
package com.gartedex.aclient.documents.request;

import com.gartedex.aclient.StringHelper;
import android.view.View;

import com.gartedex.aclient.R;

class FilterLongClickListener implements View.OnLongClickListener {
    FilterLongClickListener(ProductChoiceActivity activity) {
    }

    @Override
    public boolean onLongClick(View v) {
        StringHelper.showHint(v, R.string.use_filter, 0);
        return true;
    }
}
