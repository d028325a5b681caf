/*
 * Starts the search screen over the products table, matching on name_lower and barcode and asking
 * for the name and id_product of the chosen row; the answer comes back with request code 0.
 */
package com.gartedex.aclient.documents.supply;

import android.content.Intent;
import android.view.View;

import com.gartedex.aclient.SearchActivity;

class SupplyListSearchListener implements View.OnClickListener {
    final SupplyListActivity activity;

    SupplyListSearchListener(SupplyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("search_table", "products");
        intent.putExtra("filter_field", new String[]{"name_lower", "barcode"});
        intent.putExtra("result_field", "name");
        intent.putExtra("id_field", "id_product");
        activity.startActivityForResult(intent, 0);
    }
}
