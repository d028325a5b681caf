/*
 * Applies the number typed in a dialog to the activity's hours, parsed as a float; bad input shows
 * an error toast and reopens the hours dialog.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

class MaxValueInputListener implements DialogInterface.OnClickListener {
	final VehicleItemActivity activity;
	final EditText text;
	
	MaxValueInputListener(VehicleItemActivity activity, EditText text) {
		this.activity = activity;
		this.text = text;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String value = text.getText().toString();
		// Empty input is taken as zero hours.
		if (TextUtils.isEmpty(value)) {
			value = "0";
		}
		
		// A comma separator is accepted, so "1,5" parses as 1.5.
		value = value.replace(',', '.');
		try {
			activity.hours = Float.parseFloat(value);
		} catch (Exception e) {
			Toast toast = Toast.makeText(activity, "Неверно введено значение!", Toast.LENGTH_SHORT);
			toast.show();
			
			activity.showHoursDialog();
		}
		
		// Also runs after a failed parse, with hours left as they were.
		activity.updateViews();
	}
}
