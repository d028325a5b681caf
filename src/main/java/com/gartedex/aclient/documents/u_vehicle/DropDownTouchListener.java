/*
 * Opens the suggestion list of the touched AutoCompleteTextView on any touch, and returns false so
 * the view still handles the event normally.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

class DropDownTouchListener implements View.OnTouchListener {

	DropDownTouchListener(VehicleItemActivity v) {
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		((AutoCompleteTextView)v).showDropDown();
		return false;
	}
	
}
