/*
 * View holder for the product choice row layout. bind caches the layoutProduct container so the
 * item can fill it. The adapter is kept for the item's use.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.gartedex.aclient.classes.ListItemHolder;

public class ProductChoiceHolder extends ListItemHolder {
    LinearLayout layoutProduct;
    BaseAdapter adapter;

    public ProductChoiceHolder(BaseAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.product_choice_item;
    }

    @Override
    public void bind(View rootView) {
        layoutProduct = (LinearLayout) rootView.findViewById(R.id.layoutProduct);
    }
}
