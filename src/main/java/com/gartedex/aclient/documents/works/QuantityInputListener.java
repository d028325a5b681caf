/*
 * Applies the quantity typed in the works dialog to the selected item, releasing the item and
 * marking the document as changed only when the value differs.
 */
package com.gartedex.aclient.documents.works;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class QuantityInputListener implements DialogInterface.OnClickListener {
	final WorksActivity activity;
	final EditText text;
	
	QuantityInputListener(WorksActivity activity, EditText text) {
		this.activity = activity;
		this.text = text;
	}
	
    @Override
	public void onClick(DialogInterface dialog, int which) {
        String value = text.getText().toString().replace(',', '.');
        try {
			// An unchanged value leaves reloadPending as it was, so re-entering the same number
			// does not trigger the save prompt on back.
			if (Double.parseDouble(value) != activity.selectedItem.count) {
				activity.selectedItem.count = Double.parseDouble(value);
				activity.selectedItem.release();
				activity.reloadPending = true;
			}
		} catch (Exception e) {
			// Empty or non-numeric text throws in parseDouble, so the dialog is reopened for the
			// value to be retyped.
			Toast toast = Toast.makeText(activity, "Неверно введено значение!", Toast.LENGTH_SHORT);
			toast.show();
			activity.showQuantityDialog();
		}
	}
}
