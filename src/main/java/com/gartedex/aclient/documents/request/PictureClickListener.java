/*
 * Opens ProductImageActivity for the product shown in ProductItemActivity, passing the picture
 * file name and product id read from its productItem.
 */
package com.gartedex.aclient.documents.request;

import android.content.Intent;
import android.view.View;

import com.gartedex.aclient.ProductImageActivity;

/** Handler for show picture **/
class PictureClickListener implements View.OnClickListener {
	final ProductItemActivity activity;

	PictureClickListener(ProductItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// show product image
		Intent zoomintent = new Intent(activity, ProductImageActivity.class);
		zoomintent.putExtra("filename", activity.productItem.getString("picture_name"));
		zoomintent.putExtra("id_product", activity.productItem.getString("id_product"));
		activity.startActivity(zoomintent);
	}
}
