/*
 * Records the field that gains focus as focusedField; losing focus changes nothing, so the last
 * focused field stays current until another one takes focus.
 */
package com.gartedex.aclient.documents.supply;

import android.view.View;
import android.widget.EditText;

class FocusTrackListener implements View.OnFocusChangeListener {

	final SupplyItemActivity activity;
	
	FocusTrackListener(SupplyItemActivity activity) {
		this.activity = activity;
	}	
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			return;
		}
		activity.focusedField = (EditText)v;		
	}
}
