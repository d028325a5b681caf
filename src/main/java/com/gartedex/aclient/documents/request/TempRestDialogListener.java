/*
 * Parses a rest typed into a dialog into the product item's temp_rest, multiplying by in_pack
 * while the pack check box is ticked, then updates the rest text. Invalid input shows a toast and
 * reopens the rest dialog.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

class TempRestDialogListener implements DialogInterface.OnClickListener {
	final ProductItemActivity activity;
	final EditText text;

	TempRestDialogListener(ProductItemActivity activity, EditText text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String s = text.getText().toString();

		// Empty input becomes -1. In pack mode this is multiplied too, so in_pack 12 stores -12.
		if (TextUtils.isEmpty(s))
			s = "-1";

		s = s.replace(',', '.');

		try {
			float rest;

			if (!activity.packCheckBox.isChecked())
				rest = Float.parseFloat(s);
			else {
				final float inPack = activity.productItem.getFloat("in_pack");

				final float packRest = Float.parseFloat(s);

				// For example, 2 packs with in_pack 12 stores 24.
				rest = packRest * inPack;
			}

			// Only a changed value is written.
			if (rest != activity.productItem.getFloat("temp_rest"))
				activity.productItem.put("temp_rest", rest);
		} catch (Exception e) {
			Toast.makeText(activity,
					"Неверно введено значение!",
					Toast.LENGTH_SHORT).show();

			ProductItemActivity.showRestDialog(activity);
		}

		// Runs after both success and failure.
		activity.updateRestText();
	}
}
