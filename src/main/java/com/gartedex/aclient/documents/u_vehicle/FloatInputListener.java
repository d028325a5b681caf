/*
 * Applies the number typed in a dialog to the activity's count, parsing it as a float; when
 * parsing fails an error toast is shown and the count dialog reopens.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

class FloatInputListener implements DialogInterface.OnClickListener {
	final VehicleItemActivity activity;
	final EditText text;
	
	FloatInputListener(VehicleItemActivity activity, EditText text) {
		this.activity = activity;
		this.text = text;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String value = text.getText().toString();
		// Empty input means zero rather than an error.
		if (TextUtils.isEmpty(value)) {
			value = "0";
		}
		
		// Accepts a comma decimal separator, so "2,5" becomes 2.5.
		value = value.replace(',', '.');
		try {
			activity.count = Float.parseFloat(value);
		} catch (Exception e) {
			Toast toast = Toast.makeText(activity, "Неверно введено значение!", Toast.LENGTH_SHORT);
			toast.show();
			
			activity.showCountDialog();
		}
		
		// Runs after a failed parse too, redrawing with the count unchanged.
		activity.updateViews();
	}
}
