/*
 * Opens the category tree screen for the request shown by the activity. The request record,
 * address, urlico, customer, price type, storage and product type are passed as intent extras, and
 * the screen starts with request code 0, so its result comes back to the activity.
 */
package com.gartedex.aclient.documents.request;

import android.content.Intent;
import android.view.View;

import com.gartedex.aclient.CatergoryTreeActivity;

class CategoryTreeOpenClickListener implements View.OnClickListener {
	/**
	 * Request screen whose ids are read at click time, so the tree always gets the current values.
	 */
	final RequestActivity activity;

	CategoryTreeOpenClickListener(RequestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(activity, CatergoryTreeActivity.class);

		i.putExtra("mode", 1);

		i.putExtra("id_record", activity.requestId);

		i.putExtra("id_address", activity.addressId);
		i.putExtra("id_urlico", activity.urlicoId);
		i.putExtra("id_customer", activity.customerId);
		i.putExtra("id_pt", activity.priceTypeId);
		i.putExtra("id_storage", activity.storageId);
		i.putExtra("product_type", activity.productType);

		activity.startActivityForResult(i, 0);
	}
}
