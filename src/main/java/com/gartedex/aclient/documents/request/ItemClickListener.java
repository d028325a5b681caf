/*
 * Opens a document item when its list row is tapped. The row's tag gives the item's position in
 * activity.items.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.CommonClasses.ProductItem;

class ItemClickListener implements View.OnClickListener {
    private final RequestActivity activity;

    ItemClickListener(RequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag is parsed from its string form into the list position.
        int itemPosition = Integer.valueOf(v.getTag().toString());
        CommonClasses.ProductItem item = activity.items.get(itemPosition);
        // An empty slot is ignored and nothing is opened.
        if (item == null) return;
        // открыть элемент документа здесь
        activity.openItem(item);
    }
}
