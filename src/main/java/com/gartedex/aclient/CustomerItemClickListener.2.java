/*
 * Opens the customer info screen for the tapped row of the manual customer list.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class CustomerItemClickListener implements AdapterView.OnItemClickListener {
		final CustomersListManualActivity activity;

		CustomerItemClickListener(CustomersListManualActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// pos indexes activity.customers directly, so the adapter must show that list in the
			// same order with no header rows.
			CustomerItem customer = (CustomerItem) activity.customers.get(pos);
			Intent intent = new Intent(activity, CusromersInfoActivity.class);
			// The info screen receives the customer's id under the extra key id_customer.
			intent.putExtra("id_customer", customer.customerId);
			activity.startActivity(intent);
		}
	}
