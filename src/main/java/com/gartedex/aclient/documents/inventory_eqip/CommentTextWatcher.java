package com.gartedex.aclient.documents.inventory_eqip;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The comment field: the text goes to the request's comment, and the request counts as changed.
 */
class CommentTextWatcher implements TextWatcher {
	final InventoryEquipActivity activity;

	CommentTextWatcher(InventoryEquipActivity activity) {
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
		activity.comment = s.toString();
		activity.modified = true;
	}
}
