package com.gartedex.aclient.documents.request;

import android.view.View;
import android.widget.Toast;

import com.gartedex.aclient.R;

import com.gartedex.aclient.StringHelper;

/**
 * Long press on the product list's filter button: says what it does.
 */
class FilterHintLongClickListener implements View.OnLongClickListener {
	FilterHintLongClickListener(ProductListActivity activity) {
	}

	@Override
	public boolean onLongClick(View v) {
		StringHelper.showHint(v, R.string.use_filter, Toast.LENGTH_SHORT);
		return true;
	}
}
