/*
 * Shows a short hint with the sorting text on a long press of the view. The activity argument is
 * not kept.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;
import android.widget.Toast;

import com.gartedex.aclient.R;

import com.gartedex.aclient.StringHelper;

class SortingLongClickListener2  implements View.OnLongClickListener {
    SortingLongClickListener2(ProductListActivity activity) {}

     @Override
     public boolean onLongClick(View view) {
         StringHelper.showHint(view, R.string.sorting, Toast.LENGTH_SHORT);
         // Returning true consumes the long press, so only the hint is shown for it.
         return true;
     }
}
