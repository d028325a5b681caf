/*
 * A long press on a product row of the supply document asks the activity to confirm deleting that
 * product, given its id and name.
 */
package com.gartedex.aclient.documents.supply;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.ProductItem;

class SupplyItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final SupplyActivity activity;

    SupplyItemLongClickListener(SupplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Looks the product up in the activity's items by position, so that list must match the
        // order of the rows shown.
        ProductItem product = (ProductItem) activity.items.get(position);
        activity.confirmItemDelete(product.productId, product.name);
        // Returns true after showing the menu, consuming the long press.
        return true;
    }
}
