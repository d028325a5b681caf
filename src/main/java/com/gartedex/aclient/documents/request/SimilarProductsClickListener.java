/*
 * Handles a click on a product row's similar-products cell. It makes the row the activity's
 * current row and checks the similar_product table for that product. If a match exists, it opens a
 * new product screen with id_similar set to the product, carrying the request's ids. The modern
 * interface preference picks ProductListActivity over ProductChoiceActivity.
 */
package com.gartedex.aclient.documents.request;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;

class SimilarProductsClickListener implements View.OnClickListener {
	final ProductChoiceActivity activity;

	SimilarProductsClickListener(ProductChoiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The clicked view's parent must carry an Integer tag with the row position.
		final int position = (Integer) ((View) v.getParent()).getTag();

		Log.d("ProductChoiceActivity", "onSimilarColClick " + position);

		activity.selectedPosition = position;

		activity.currentRow = (ProductRow) activity.rows.get(position);

		BaseDatabase db = new DatabaseHelper(v.getContext());

		// Uses the same lock as other DatabaseHelper users. The return inside still runs the
		// finally block, so the database is closed.
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();

				// With no matching row the user sees a toast and no screen opens.
				if (!db.hasRow("similar_product", "id_product", activity.currentRow.productId)) {
					Toast.makeText(v.getContext(),
							"Аналогичных товаров не найдено!",
							Toast.LENGTH_SHORT).show();

					return;
				}
			} catch (Exception e) {
				// If the check throws, the error is logged and the screen below still opens.
				Crashlytics.logException(e);

				e.printStackTrace();
			} finally {
				db.close();
			}
		}

		// Defaults to false, which opens ProductChoiceActivity.
		final boolean modern = AppPreferences.from(activity.getBaseContext())
				.getBoolean("prefUseModernInterface", false);
		
		Intent i = new Intent(v.getContext(), modern ? ProductListActivity.class
				: ProductChoiceActivity.class).putExtra("id_similar", activity.currentRow.productId).putExtra(
				"id_record", activity.requestId).putExtra("id_urlico",
						activity.urlicoId).putExtra("id_customer",
								activity.customerId).putExtra("id_address",
										activity.addressId).putExtra("id_pt",
												activity.priceTypeId).putExtra("id_storage", activity.storageId);;

				activity.startActivity(i);
	}
}
