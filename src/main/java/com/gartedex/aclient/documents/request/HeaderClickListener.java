package com.gartedex.aclient.documents.request;

import android.view.View;

import com.gartedex.aclient.classes.SortColumn;

/**
 * A column title of the product choice grid: sorts by that column, a second tap reverses the
 * order. The sort is kept in the columns table.
 */
class HeaderClickListener implements View.OnClickListener {
	final ProductChoiceActivity activity;

	HeaderClickListener(ProductChoiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String field = (String) v.getTag();
		boolean ascending = !field.equals(activity.sortColumn) || !activity.sortAscending;
		new SortColumn(field, ascending).saveSortFlag(v.getContext(), 0);
		activity.reloadProducts();
	}
}
