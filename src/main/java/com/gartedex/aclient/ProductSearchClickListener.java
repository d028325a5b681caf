/*
 * Opens the right search screen from the category tree and waits for its result.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.view.View;

class ProductSearchClickListener implements View.OnClickListener {

    final CatergoryTreeActivity activity;

    ProductSearchClickListener(CatergoryTreeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        Intent intent;
        // Modes 7 and 6 search by serial numbers
        if(activity.mode==7 ||
                activity.mode==6) {
            intent = new Intent(activity, SearchSerialsActivity.class);
            intent.putExtra("id_customer", activity.customerId);
        } else {
            intent = new Intent(activity, SearchActivity.class);
            intent.putExtra("search_table", "products");
            intent.putExtra("filter_field", new String[]{"name_lower", "barcode"});
            intent.putExtra("result_field", "name");
            intent.putExtra("id_field", "id_product");
        }
        // Request code 0 identifies the returned result; navigating is set only after the launch
        // call.
        activity.startActivityForResult(intent, 0);
        activity.navigating = true;
    }
}
