/*
 * Starts ProductImageActivity for the owning item's product with request code 0. It passes the
 * item's id and its picture name, or an empty string when the name is null.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.view.View;

class ProductImageClickListener2 implements View.OnClickListener {
	
	final ProductRestItem owner;

	ProductImageClickListener2(ProductRestItem item) {
		owner = item;
	}

	@Override
	public void onClick(View v) {
		Intent it = new Intent(owner.activity, ProductImageActivity.class);
		it.putExtra("filename", owner.pictureName == null ? "" : owner.pictureName);
		it.putExtra("id_product", owner.productId);
		owner.activity.startActivityForResult(it, 0);
	}
}
