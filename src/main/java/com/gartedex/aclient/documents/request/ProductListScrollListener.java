package com.gartedex.aclient.documents.request;

import android.view.View;
import android.widget.AbsListView;

/**
 * Shows the scroll arrows of the product choice grid only where the list can still move.
 */
class ProductListScrollListener implements AbsListView.OnScrollListener {
	final ProductChoiceActivity activity;

	ProductListScrollListener(ProductChoiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		activity.scrollUpImage.setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.INVISIBLE);
		activity.scrollDownImage.setVisibility(firstVisibleItem + visibleItemCount < totalItemCount ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
