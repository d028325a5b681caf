/*
 * Reads a client price from a dialog and stores it on the product item when it differs from the
 * current value. On invalid input it shows a toast and reopens the price dialog. Prices are
 * refreshed in both cases.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

class PriceApplyListener implements DialogInterface.OnClickListener {
	
	final ProductItemActivity activity;
	final EditText priceText;
	
	PriceApplyListener(ProductItemActivity act, EditText price) {
		this.activity = act;
		this.priceText = price;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String strPrice = priceText.getText().toString();
		// Empty input counts as 0, and a comma becomes a dot, so "12,5" parses as 12.5.
		strPrice = TextUtils.isEmpty(strPrice) ? "0" : strPrice;
		strPrice = strPrice.replace(',', '.');
		float price;
		try {
			price = Float.parseFloat(strPrice);
			// The map is only written when the value changes.
			if (price != activity.productItem.getFloat("price_client")) {
				activity.productItem.put("price_client", Float.valueOf(price));
			}
		} catch (Exception e) {
			Toast.makeText(activity, "Неверно введено значение!", Toast.LENGTH_SHORT).show();
			ProductItemActivity.showClientPriceDialog(activity);
		}
		// This runs after both the success path and the error path.
		activity.refreshPrices();
	}
}
