/*
 * Opens the category tree screen for the current request. The request, address, urlico, customer,
 * price type, storage and product type that RequestActivity holds are passed as intent extras.
 */
package com.gartedex.aclient.documents.request;

import android.content.Intent;
import android.view.View;

import com.gartedex.aclient.CatergoryTreeActivity;

/** Opens the category tree for the request **/
class CategoryTreeClickListener implements View.OnClickListener {
	final RequestActivity activity;

	CategoryTreeClickListener(RequestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final Intent productsFilterIntent = new Intent(activity, CatergoryTreeActivity.class);
		productsFilterIntent.putExtra("mode", 1);
		productsFilterIntent.putExtra("view", 1);
		productsFilterIntent.putExtra("id_record", activity.requestId);
		productsFilterIntent.putExtra("id_address", activity.addressId);
		productsFilterIntent.putExtra("id_urlico", activity.urlicoId);
		productsFilterIntent.putExtra("id_customer", activity.customerId);
		productsFilterIntent.putExtra("id_pt", activity.priceTypeId);
		productsFilterIntent.putExtra("id_storage", activity.storageId);
		productsFilterIntent.putExtra("product_type", activity.productType);
		// The screen is started for a result with request code 0, so its answer reaches
		// RequestActivity.onActivityResult under that code.
		activity.startActivityForResult(productsFilterIntent, 0);
	}
}
