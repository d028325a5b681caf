/*
 * Long-press handler that shows the edit_filter string as a short hint over the pressed view.
 * Returning true consumes the press, and the activity argument is ignored.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;
import android.widget.Toast;

import com.gartedex.aclient.StringHelper;
import com.gartedex.aclient.R;

class ProductChoiceFilterHintListener implements View.OnLongClickListener {

    ProductChoiceFilterHintListener(ProductChoiceActivity activity) {}

    @Override
    public boolean onLongClick(View v) {
        StringHelper.showHint(v, R.string.edit_filter, Toast.LENGTH_SHORT);
        return true;
    }
}
