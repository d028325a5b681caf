/*
 * Opens the item editor for the tapped product of the supply list, copying its name, count, price,
 * required sum, type and id, plus the customer and record ids.
 */
package com.gartedex.aclient.documents.supply;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.ProductItem;

class SupplyListItemClickListener implements AdapterView.OnItemClickListener {
    final SupplyListActivity activity;

    SupplyListItemClickListener(SupplyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Kept on the activity because the editor's result arrives later, outside this call, and
        // has to be matched to a row.
        activity.selectedIndex = position;
        ProductItem product = activity.items.get(activity.selectedIndex);
        final Intent intent = new Intent(activity, SupplyItemActivity.class);
        intent.putExtra("name", product.name);
        intent.putExtra("count", product.count);
        intent.putExtra("price", product.price);
        intent.putExtra("req_sum", product.reqSum);
        intent.putExtra("product_type", product.productType);
        intent.putExtra("id_product", product.productId);
        intent.putExtra("id_customer", activity.customerId);
        // The record id travels under the key id_request, the same key the document screen uses
        // for its document id.
        intent.putExtra("id_request", activity.recordId);
        activity.startActivityForResult(intent, 0);
    }
}
