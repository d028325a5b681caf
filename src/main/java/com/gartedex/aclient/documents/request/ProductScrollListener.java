/*
 * Hides the keyboard once the selected row has scrolled out of the visible part of the list.
 */
package com.gartedex.aclient.documents.request;

import android.widget.AbsListView;

class ProductScrollListener implements AbsListView.OnScrollListener {
	
	final ProductChoiceActivity activity;
	
	ProductScrollListener(ProductChoiceActivity act) {
		this.activity = act;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Visible rows run from firstVisibleItem to firstVisibleItem + visibleItemCount − 1; with
		// 10 and 8, positions 10..17 keep the keyboard, and 18 hides it.
		if (!(this.activity.selectedPosition < firstVisibleItem || this.activity.selectedPosition >= firstVisibleItem + visibleItemCount)) {
			return;
		}
		ProductChoiceActivity.hideKeyboard(this.activity);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

}
