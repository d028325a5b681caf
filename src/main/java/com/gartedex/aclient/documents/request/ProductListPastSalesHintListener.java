/*
 * Long-press handler that shows a fixed short toast describing the past-sales option and consumes
 * the press. The activity argument is unused.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;
import android.widget.Toast;

class ProductListPastSalesHintListener implements View.OnLongClickListener {

    ProductListPastSalesHintListener(ProductListActivity activity) {}

    @Override
    public boolean onLongClick(View v) {
        Toast.makeText(v.getContext(), "Показывать прошлые продажи", Toast.LENGTH_SHORT).show();
        return true;
    }
}
