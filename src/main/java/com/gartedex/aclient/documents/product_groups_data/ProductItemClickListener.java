/*
 * A tap on a product row flips that ProductItem's checked flag and tells the list's
 * ItemListAdapter to redraw, so the tick shows at once. The activity passed to the constructor is
 * not kept.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.classes.ProductItem;

class ProductItemClickListener implements AdapterView.OnItemClickListener {
    ProductItemClickListener(GroupProductListActivity groupProductListActivity) {
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ProductItem productItem = (ProductItem) adapterView.getItemAtPosition(position);
        // Only the item object changes here; nothing is written to the database.
        productItem.checked = !productItem.checked;
        ((ItemListAdapter) adapterView.getAdapter()).notifyDataSetChanged();
    }
}
