/*
 * Parses a count typed into a dialog into the product item's temp_count, multiplying by in_pack
 * while the pack check box is ticked, then refreshes the prices. Invalid input shows a toast and
 * reopens the count dialog.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

class TempCountDialogListener implements DialogInterface.OnClickListener {
	final ProductItemActivity activity;
	final EditText text;

	TempCountDialogListener(ProductItemActivity activity, EditText text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String s = text.getText().toString();

		// Empty input counts as 0, and a comma is accepted as the decimal point.
		if (TextUtils.isEmpty(s))
			s = "0";

		s = s.replace(',', '.');

		try {
			float value;

			if (!activity.packCheckBox.isChecked())
				value = Float.parseFloat(s);
			else {
				final float inPack = activity.productItem.getFloat("in_pack");

				final float packCount = Float.parseFloat(s);

				// For example, 3 packs with in_pack 12 stores 36.
				value = packCount * inPack;
			}

			// Only a changed value is written.
			if (value != activity.productItem.getFloat("temp_count"))
				activity.productItem.put("temp_count", value);
		} catch (Exception e) {
			Toast.makeText(activity,
					"Неверно введено значение!",
					Toast.LENGTH_SHORT).show();

			ProductItemActivity.showCountDialog(activity);
		}

		// Runs after both success and failure.
		activity.refreshPrices();
	}
}
