/*
 * Opens the item editor for the tapped product of the supply document, copying its name, count,
 * price, required sum, type and id, plus the customer and document ids.
 */
package com.gartedex.aclient.documents.supply;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.ProductItem;

class SupplyItemClickListener implements AdapterView.OnItemClickListener {
    final SupplyActivity activity;

    SupplyItemClickListener(SupplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Kept on the activity because the editor runs as a separate screen and its result arrives
        // later, outside this call.
        activity.selectedPosition = position;
        // The product is read from the activity's items by position, not from the adapter, so both
        // must list products in the same order.
        ProductItem product = (ProductItem) activity.items.get(activity.selectedPosition);
        final Intent intent = new Intent(activity, SupplyItemActivity.class);
        intent.putExtra("name", product.name);
        intent.putExtra("count", product.count);
        intent.putExtra("price", product.price);
        intent.putExtra("req_sum", product.reqSum);
        intent.putExtra("product_type", product.productType);
        intent.putExtra("id_product", product.productId);
        intent.putExtra("id_customer", activity.customerId);
        // The document id travels under the key id_request.
        intent.putExtra("id_request", activity.documentId);
        activity.startActivityForResult(intent, 0);
    }
}
