/*
 * Confirms the item editor: parses count, price and sum from the fields, returns them with result
 * code 1000 and closes the screen.
 */
package com.gartedex.aclient.documents.supply;

import android.view.View;

class OkClickListener implements View.OnClickListener {

	final SupplyItemActivity activity;
	
	OkClickListener(SupplyItemActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {		
		// Unparseable text becomes 0 through parseNumber; SupplyListActivity ignores a result
		// whose count is not above 0.
		activity.getIntent().putExtra("count", activity.parseNumber(activity.countField.getText().toString()));
		activity.getIntent().putExtra("price", activity.parseNumber(activity.priceField.getText().toString()));
		activity.getIntent().putExtra("req_sum", activity.parseNumber(activity.sumField.getText().toString()));

		// Unlike onBackPressed, this returns 1000 whether or not the changed flag is set.
		activity.setResult(1000, activity.getIntent());
		activity.finish();
	}
	
}
