/*
 * Opens the search screen over the products table, matching on name_lower and barcode and
 * returning the name and id_product of the chosen product.
 */
package com.gartedex.aclient.documents.refund;

import android.content.Intent;
import android.view.View;

import com.gartedex.aclient.SearchActivity;

class SearchClickListener implements View.OnClickListener {

    final RefundListActivity activity;

    SearchClickListener(RefundListActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public void onClick(View v) {
        Intent searchIntent = new Intent(activity, SearchActivity.class);

        searchIntent.putExtra("search_table", "products");
        searchIntent.putExtra("filter_field", new String[] {
                "name_lower",
                "barcode"
        });
        searchIntent.putExtra("result_field", "name");
        searchIntent.putExtra("id_field", "id_product");

        // The answer comes back to the list activity's onActivityResult, where result code 105
        // reloads the list with the returned filter.
        activity.startActivityForResult(searchIntent, 0);
    }
}
