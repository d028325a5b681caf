package com.gartedex.aclient.documents.request;

import android.view.View;
import android.widget.AbsListView;

/**
 * Shows the scroll arrows of the product choice grid only where the list can still move.
 */
class ProductListScrollListener implements AbsListView.OnScrollListener {
	final ProductChoiceActivity activity;

	// closes the keypad once the edited row leaves the screen
	final ProductScrollListener selectionListener;

	ProductListScrollListener(ProductChoiceActivity activity) {
		this.activity = activity;
		this.selectionListener = new ProductScrollListener(activity);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		selectionListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		activity.scrollUpImage.setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.INVISIBLE);
		activity.scrollDownImage.setVisibility(firstVisibleItem + visibleItemCount < totalItemCount ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
