/*
 * Opens the serials screen for a tapped product of the supply document, passing the product,
 * customer and document ids and the read-only flag.
 */
package com.gartedex.aclient.documents.supply;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.ProductItem;

class SupplySerialsOpenListener implements AdapterView.OnItemClickListener {
    final SupplyActivity activity;

    SupplySerialsOpenListener(SupplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The position is recorded even when the product is not of type 1 and nothing opens.
        activity.selectedPosition = position;
        ProductItem product = (ProductItem) activity.items.get(activity.selectedPosition);
        // only products of type 1 have serial numbers
        if (product.productType != 1)
        {
            return;
        }
        Intent intent = new Intent(activity, SerialsSupplyActivity.class);
        intent.putExtra("id_product", product.productId);
        intent.putExtra("id_customer", activity.customerId);
        intent.putExtra("id_request", activity.documentId);
        intent.putExtra("readOnly", activity.readOnly);
        // Started with startActivity, not for a result, so the result codes the serials screen
        // sets never reach this activity's onActivityResult.
        activity.startActivity(intent);
    }
}
