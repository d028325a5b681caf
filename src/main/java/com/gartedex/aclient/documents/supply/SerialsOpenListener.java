/*
 * Opens the serials screen for the edited product, passing product, customer and request ids; the
 * reply reaches SupplyItemActivity.onActivityResult, where only result 1000 updates the count.
 */
package com.gartedex.aclient.documents.supply;

import android.content.Intent;
import android.view.View;

class SerialsOpenListener  implements View.OnClickListener { 
	
	final SupplyItemActivity activity;
	
	SerialsOpenListener(SupplyItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, SerialsSupplyActivity.class);
		intent.putExtra("id_product", activity.productId);
		intent.putExtra("id_customer", activity.customerId);
		intent.putExtra("id_request", activity.requestId);
		// Request code 0 is not checked on return; only the result code matters.
		activity.startActivityForResult(intent, 0);
	}
}
