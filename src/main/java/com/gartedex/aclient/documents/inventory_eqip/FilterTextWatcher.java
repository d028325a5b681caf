package com.gartedex.aclient.documents.inventory_eqip;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Locale;

/**
 * The equipment search field: each change filters the list by name.
 */
class FilterTextWatcher implements TextWatcher {
	final InventoryEquipActivity activity;

	FilterTextWatcher(InventoryEquipActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.filterText = s.toString().toLowerCase(Locale.getDefault());
		activity.refreshFilteredList();
	}
}
