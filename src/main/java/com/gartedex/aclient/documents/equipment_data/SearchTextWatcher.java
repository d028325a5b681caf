package com.gartedex.aclient.documents.equipment_data;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The equipment search field: each change filters the list by name.
 */
class SearchTextWatcher implements TextWatcher {
	final EquipmentDataActivity activity;

	SearchTextWatcher(EquipmentDataActivity activity) {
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
		activity.searchText = s.toString();
		activity.refreshList();
	}
}
