/*
 * Opens the product image viewer for a row of the request's product list, with adding photos
 * turned off.
 */
package com.gartedex.aclient.documents.request;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.ProductImageActivity;

class ProductImageClickListener2 implements View.OnClickListener {
    final RequestActivity activity;

    ProductImageClickListener2(RequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Calling toString and then parsing accepts either an Integer tag or its string form as
        // the row position.
        int position = Integer.valueOf(v.getTag().toString()).intValue();
        CommonClasses.ProductItem item = activity.items.get(position);
        if (item == null) {
            return;
        }

        // Rows with an empty picture name do nothing; otherwise the file name and product id are
        // passed to ProductImageActivity.
        if (!TextUtils.isEmpty(item.getString("picture_name"))) {
            Intent intent = new Intent(activity, ProductImageActivity.class);
            intent.putExtra("filename", item.getString("picture_name"));
            intent.putExtra("id_product", item.getString("id_product"));
            intent.putExtra("allowAddPhoto", false);
            activity.startActivity(intent);
        }

    }
}
