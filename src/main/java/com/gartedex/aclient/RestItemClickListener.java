package com.gartedex.aclient;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a product row of the stock tab opens that product's pictures, as its picture does.
 */
class RestItemClickListener implements AdapterView.OnItemClickListener {
    final CatergoryTreeActivity activity;

    RestItemClickListener(CatergoryTreeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof ProductRestItem) {
            new ProductImageClickListener2((ProductRestItem) item).onClick(view);
        }
    }
}
