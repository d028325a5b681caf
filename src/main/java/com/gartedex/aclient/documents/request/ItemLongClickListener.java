/*
 * Starts the delete confirmation for a product row on a long press. The product's id and name are
 * taken from the item at the tag's position.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.CommonClasses.ProductItem;

class ItemLongClickListener implements View.OnLongClickListener {
    private final RequestActivity activity;

    ItemLongClickListener(RequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        int itemPosition = Integer.valueOf(v.getTag().toString());
        CommonClasses.ProductItem item = activity.items.get(itemPosition);
        // The id comes from id_product and the label from name, and both are passed to the
        // activity's static confirmation method.
        if (item != null)
            RequestActivity.confirmDeleteProduct(activity, item.getString("id_product"), item.getString("name"));
        // Returning false reports the long click as not consumed.
        return false;
    }
}
