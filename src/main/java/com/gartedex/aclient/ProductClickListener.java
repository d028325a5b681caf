package com.gartedex.aclient;

import android.view.View;

/**
 * A tap on a product row's quantity field, which takes no focus, is handed on to the row, whose
 * own click opens the product.
 */
class ProductClickListener implements View.OnClickListener {
    final CommonClasses.ProductItem item;

    ProductClickListener(CommonClasses.ProductItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        View row = item.holder != null && item.holder.view != null ? item.holder.view : (View) v.getParent();
        row.performClick();
    }
}
